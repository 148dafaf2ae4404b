package pt.solnonix.android.visitportugal.requesters;

import android.os.AsyncTask;

import java.util.ArrayList;

import pt.solnonix.android.visitportugal.database.DatabaseHelper;
import pt.solnonix.android.visitportugal.interfaces.PoiWithIdsFromDB;
import pt.solnonix.android.visitportugal.models.ModelsController;

/**
 * Class with the async request to bring the POI´s list from the DB for a list of categorias
 *
 */
public class getPoisWithIdsFromDB extends AsyncTask<Void, Void, Void>{

	/**
	 * Replaces the shared POI list with the database rows for several categories and search text.
	 */
	private DatabaseHelper db;
	private PoiWithIdsFromDB mCallback;
	private ArrayList<String> mCategorias;
	private String mText_to_search;
	/**
	 * Any non-zero value is passed on as 1.
	 */
	private int mOrder=0;  //0 ou 1, passado ao getPontoInteresse
	

	public getPoisWithIdsFromDB(DatabaseHelper db, PoiWithIdsFromDB callback, ArrayList<String> categorias, String text_to_search) {
		this.db = db;
		mCallback=callback;
		mCategorias=categorias;
		mText_to_search=text_to_search;
		mOrder=0; //ordem default
	}
	
	public getPoisWithIdsFromDB(DatabaseHelper db, PoiWithIdsFromDB callback, ArrayList<String> categorias, String text_to_search, int order) {
		this.db = db;
		mCallback=callback;
		mCategorias=categorias;
		mText_to_search=text_to_search;
		mOrder=order; //ordem que é especificada
	}
	
	
	@Override
	protected Void doInBackground(Void... params) {
		// Both branches clear then refill the same shared list; only the order flag passed to
		// getPontoInteresse differs.
		if(mOrder==0)
		{
			// Shares its list with getPoisFromDB, so whichever of the two finishes last decides
			// what the list holds.
			ModelsController.getPontosInteresseList().clear(); //limpa primeiro a lista
			ModelsController.getPontosInteresseList().addAll(db.getPontoInteresse(mCategorias, mText_to_search, 0)); //adiciona a lista de POIs
			
		}
		else
		{
			ModelsController.getPontosInteresseList().clear(); //limpa primeiro a lista
			ModelsController.getPontosInteresseList().addAll(db.getPontoInteresse(mCategorias, mText_to_search, 1)); //adiciona a lista de POIs
		}
		
		return null;
	}
	@Override
	protected void onProgressUpdate(Void... progress) {}
	@Override
	protected void onPostExecute(Void result) {
		mCallback.poisWithIdsFromDBRequestSucceeded(); //indicar que a request foi bem sucedida
		super.onPostExecute(result);
	}

}
