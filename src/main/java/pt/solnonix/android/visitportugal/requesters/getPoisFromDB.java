package pt.solnonix.android.visitportugal.requesters;

import android.os.AsyncTask;

import pt.solnonix.android.visitportugal.database.DatabaseHelper;
import pt.solnonix.android.visitportugal.interfaces.PoisFromDB;
import pt.solnonix.android.visitportugal.models.ModelsController;

/**
 * Class with the async request to bring the POI´s list from the DB
 *
 */
public class getPoisFromDB extends AsyncTask<Void, Void, Void>{
	
	/**
	 * Replaces the shared POI list with the database rows for one category and search text.
	 */
	private DatabaseHelper db;
	private PoisFromDB mCallback;
	private String mCategoria, mText_to_search;
	/**
	 * Any value other than 0 takes the same path as 1.
	 */
	private int mOrder=0;  //0 ou 1, passado ao getPontoInteresse
	

	
	public getPoisFromDB(DatabaseHelper db, PoisFromDB callback, String categoria, String text_to_search) {
		this.db = db;
		mCallback=callback;
		mCategoria=categoria;
		mText_to_search=text_to_search;
		mOrder=0; //ordem default
	}
	public getPoisFromDB(DatabaseHelper db, PoisFromDB callback, String categoria, String text_to_search, int order) {
		this.db = db;
		mCallback=callback;
		mCategoria=categoria;
		mText_to_search=text_to_search;
		mOrder=order; //ordem que é especificada
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		// Both branches clear then refill; only the order flag passed to getPontoInteresse
		// differs.
		if(mOrder==0)
		{
			// Cleared first so the list holds only this query's results; it is changed off the UI
			// thread.
			ModelsController.getPontosInteresseList().clear(); //limpa primeiro a lista
			ModelsController.getPontosInteresseList().addAll(db.getPontoInteresse(mCategoria, mText_to_search, 0)); //adiciona a lista de POIs
			
		}
		else
		{
			ModelsController.getPontosInteresseList().clear(); //limpa primeiro a lista
			ModelsController.getPontosInteresseList().addAll(db.getPontoInteresse(mCategoria, mText_to_search, 1)); //adiciona a lista de POIs
		}
		
		return null;
	}
	@Override
	protected void onProgressUpdate(Void... progress) {}
	@Override
	protected void onPostExecute(Void result) {
		mCallback.poisFromDBRequestSucceeded(); //indicar que a request foi bem sucedida
		super.onPostExecute(result);
	}

}
