package pt.solnonix.android.visitportugal.requesters;

import android.os.AsyncTask;

import pt.solnonix.android.visitportugal.database.DatabaseHelper;
import pt.solnonix.android.visitportugal.interfaces.MeusComentariosFromDb;
import pt.solnonix.android.visitportugal.models.ModelsController;

/**
 * Class with the async request to bring the meus comentários list from the DB
 *
 */
public class getMeusComentariosFromDB extends AsyncTask<Void, Void, Void>{
	
	/**
	 * Appends the user's own comments to the shared list and then notifies the receiver.
	 */
	private DatabaseHelper db;
	private MeusComentariosFromDb mCallback;
	
	public getMeusComentariosFromDB(DatabaseHelper db, MeusComentariosFromDb callback) {
		this.db = db;
		mCallback=callback;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		// Nothing is cleared first, so running this twice without clearing duplicates every entry.
		ModelsController.getMeusComentariosList().addAll(db.getAllMeusComentarios());

		return null;
	}
	@Override
	protected void onProgressUpdate(Void... progress) {}
	@Override
	protected void onPostExecute(Void result) {
		mCallback.meuscomentariosFromDBRequestSucceeded(); //indicar que a request foi bem sucedida
		super.onPostExecute(result);
	}

}
