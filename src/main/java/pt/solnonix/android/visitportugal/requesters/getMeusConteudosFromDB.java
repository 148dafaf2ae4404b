package pt.solnonix.android.visitportugal.requesters;

import android.os.AsyncTask;

import pt.solnonix.android.visitportugal.database.DatabaseHelper;
import pt.solnonix.android.visitportugal.interfaces.MeusConteudosFromDB;
import pt.solnonix.android.visitportugal.models.ModelsController;

/**
 * Class with the async request to bring the meus conteudos pois+suggestion list from the DB
 *
 */
public class getMeusConteudosFromDB extends AsyncTask<Void, Void, Void>{
	
	/**
	 * Appends the user's saved POIs and suggestions to one shared list and then notifies the
	 * receiver.
	 */
	private DatabaseHelper db;
	private MeusConteudosFromDB mCallback;
	
	public getMeusConteudosFromDB(DatabaseHelper db, MeusConteudosFromDB callback) {
		this.db = db;
		mCallback=callback;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		
		// The list is only appended to, so the caller must clear it before a reload to avoid
		// duplicates.
		ModelsController.getMeusConteudosPoiSugestionList().addAll(db.getAllMeusConteudos());
		
		return null;
	}
	@Override
	protected void onProgressUpdate(Void... progress) {}
	@Override
	protected void onPostExecute(Void result) {
		
		mCallback.meus_conteudosFromDBRequestSucceeded(); //indicar que a request foi bem sucedida
		
		super.onPostExecute(result);
	}

}
