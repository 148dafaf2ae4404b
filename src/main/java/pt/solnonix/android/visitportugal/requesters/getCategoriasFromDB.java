package pt.solnonix.android.visitportugal.requesters;

import android.os.AsyncTask;

import pt.solnonix.android.visitportugal.database.DatabaseHelper;
import pt.solnonix.android.visitportugal.interfaces.CategoriasFromDb;
import pt.solnonix.android.visitportugal.models.ModelsController;

/**
 * Class with the async request to bring the categorias' list from the DB
 *
 */
public class getCategoriasFromDB extends AsyncTask<Void, Void, Void>{
	
	/**
	 * Replaces the shared category list with the database contents and then notifies the receiver.
	 */
	private DatabaseHelper db;
	private CategoriasFromDb mCallback;
	
	public getCategoriasFromDB(DatabaseHelper db, CategoriasFromDb callback) {
		this.db = db;
		mCallback=callback;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		// The list is cleared first so repeated runs do not duplicate entries; it is changed off
		// the UI thread.
		ModelsController.getCategoriasList().clear(); //limpa primeiro a lista
		ModelsController.getCategoriasList().addAll(db.getAllCategorias() ); //adiciona a lista de categorias
		return null;
	}
	@Override
	protected void onProgressUpdate(Void... progress) {}
	@Override
	protected void onPostExecute(Void result) {
		mCallback.categoriasFromDBRequestSucceeded(); //indicar que a request foi bem sucedida
		super.onPostExecute(result);
	}

}
