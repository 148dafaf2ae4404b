/*
 * Writes a list of comments for one point of interest to the database off the UI thread, through a
 * single createComentarios call. Nothing is reported back when it finishes, so callers get no
 * signal of completion or failure.
 */
package pt.solnonix.android.visitportugal.requesters;

import android.os.AsyncTask;

import java.util.ArrayList;

import pt.solnonix.android.visitportugal.database.DatabaseHelper;
import pt.solnonix.android.visitportugal.models.Comentario;

public class InsertComentariosOnDB extends AsyncTask<Void, Void, Void> {

	private DatabaseHelper db;
	private ArrayList<Comentario> list;
	private String poi_id;

	public InsertComentariosOnDB(DatabaseHelper db, ArrayList<Comentario> list,String poi_id) {

		this.db = db;
		this.list = list;
		this.poi_id = poi_id;
	}

	@Override
	protected Void doInBackground(Void... params) {
		db.createComentarios(list, poi_id);
		return null;
	}  
	
	@Override
	protected void onProgressUpdate(Void... progress) {}

	@Override
	protected void onPostExecute(Void result) {}

}
