package pt.solnonix.android.visitportugal.requesters;

import android.os.AsyncTask;

import java.util.ArrayList;

import pt.solnonix.android.visitportugal.database.DatabaseHelper;
import pt.solnonix.android.visitportugal.models.Poi_Suggestion;

/**
 * Replaces the stored list of the user's saved items (ids and dates) with the given one, in the
 * background. The items' own data is stored by InsertMeusConteudosPoisAndSuggestionsToDB.
 */
public class InsertMeusConteudosOnDB extends AsyncTask<Void, Void, Void> {

	private DatabaseHelper db;
	private ArrayList<Poi_Suggestion> list;

	public InsertMeusConteudosOnDB(DatabaseHelper db, ArrayList<Poi_Suggestion> list) {
		this.db = db;
		this.list = list;
	}

	@Override
	protected Void doInBackground(Void... params) {
		db.deleteAllMeusConteudos();
		for (Poi_Suggestion item : list) {
			db.createMeusConteudos(item);
		}
		return null;
	}

}
