/*
 * Saves a batch of points of interest, then a batch of suggestions tagged with a category number,
 * to the database on a background thread. Each write sits in its own try block, so a failure while
 * storing the points still lets the suggestions be written. No result or callback is produced.
 */
package pt.solnonix.android.visitportugal.requesters;

import android.os.AsyncTask;

import java.util.ArrayList;

import pt.solnonix.android.visitportugal.database.DatabaseHelper;
import pt.solnonix.android.visitportugal.models.PontoInteresse;
import pt.solnonix.android.visitportugal.models.Sugestao;

public class InsertMeusConteudosPoisAndSuggestionsToDB extends AsyncTask<Void, Void, Void> {

	private DatabaseHelper db;
	private ArrayList<PontoInteresse> pois_list;
	private ArrayList<Sugestao> sugestoes_list;
	private int categoria;


	public InsertMeusConteudosPoisAndSuggestionsToDB(DatabaseHelper db, ArrayList<PontoInteresse> list,ArrayList<Sugestao> sugestoes_list, int categoria) {

		this.db = db;
		this.pois_list = list;
		this.sugestoes_list = sugestoes_list;
		this.categoria = categoria;
	}

	@Override
	protected Void doInBackground(Void... params) {
		
		try {
			// The whole list goes to the database in one call. An exception here is printed and
			// the suggestions step still runs.
			db.createPois_with_ids(this.pois_list);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			// The categoria int given to the constructor is passed along with the whole suggestion
			// list.
			db.createSugestao(this.sugestoes_list, this.categoria);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void onCancelled(){
		super.onCancelled();
		cancel(true); 
	}

	@Override
	protected void onProgressUpdate(Void... progress) {}

	@Override
	protected void onPostExecute(Void result) {
	}

}
