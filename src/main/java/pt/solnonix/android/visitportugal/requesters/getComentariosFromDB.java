package pt.solnonix.android.visitportugal.requesters;

import android.os.AsyncTask;

import pt.solnonix.android.visitportugal.database.DatabaseHelper;
import pt.solnonix.android.visitportugal.interfaces.ComentariosFromDb;
import pt.solnonix.android.visitportugal.models.ModelsController;

/**
 * Class with the async request to bring the comentários' list from the DB
 *
 */
public class getComentariosFromDB extends AsyncTask<Void, Void, Void>{
	
	/**
	 * Appends one POI's comments to the shared comment list and then notifies the receiver.
	 */
	private DatabaseHelper db;
	private ComentariosFromDb mCallback;
	private String poi_id;
	
	public getComentariosFromDB(DatabaseHelper db, ComentariosFromDb callback, String poi_id) {
		this.db = db;
		mCallback=callback;
		this.poi_id=poi_id;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		
		// The list is not cleared here, so comments from earlier runs stay unless the caller
		// clears them.
		ModelsController.getComentariosList().addAll(db.getAllComentarios(poi_id)); //adiciona a lista de comentarios de um certo poi
		
		return null;
	}
	@Override
	protected void onProgressUpdate(Void... progress) {}
	@Override
	protected void onPostExecute(Void result) {
		
		mCallback.comentariosFromDBRequestSucceeded(); //indicar que a request foi bem sucedida
		
		super.onPostExecute(result);
	}

}
