/*
 * Stores localities in the database on a background thread and produces no result or callback.
 */
package pt.solnonix.android.visitportugal.requesters;

import android.os.AsyncTask;

import java.util.ArrayList;

import pt.solnonix.android.visitportugal.database.DatabaseHelper;
import pt.solnonix.android.visitportugal.models.Localidade;
import pt.solnonix.android.visitportugal.models.ModelsController;

public class InsertLocalidadesOnDB  extends AsyncTask<Void, Void, Void>{
	
	private DatabaseHelper db;
	private ArrayList<Localidade> items;


	public InsertLocalidadesOnDB(DatabaseHelper db,
			ArrayList<Localidade> list) {

		this.db = db;
		items = list;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		
		// Reads ModelsController's static localities list when the task runs, so that list must be
		// filled before execute is called.
		db.createLocalidade(ModelsController.getLocalidadesList());

		return null;
	}
	
	@Override
	protected void onProgressUpdate(Void... progress) {}

	@Override
	protected void onPostExecute(Void result) {}
	

}
