/*
 * Hands a whole list of regions to the database helper in one createRegiao call on a background
 * thread. Nothing is deleted first, and the task returns no result and has no callback.
 */
package pt.solnonix.android.visitportugal.requesters;

import android.os.AsyncTask;

import java.util.ArrayList;

import pt.solnonix.android.visitportugal.database.DatabaseHelper;
import pt.solnonix.android.visitportugal.models.Regiao;

/**
 * Stores regions in the background.
 */
public class InsertRegioesOnDB extends AsyncTask<Void, Void, Void>{
	
	private DatabaseHelper db;
	private ArrayList<Regiao> items;

	public InsertRegioesOnDB(DatabaseHelper db, ArrayList<Regiao> list) {
		this.db = db;
		items = list;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		db.createRegiao(items);
		return null;
	}

}
