/*
 * Hands a list of categories to DatabaseHelper.createCategoria on a background thread, so the
 * database write does not block the caller.
 */
package pt.solnonix.android.visitportugal.requesters;

import android.os.AsyncTask;

import java.util.ArrayList;

import pt.solnonix.android.visitportugal.database.DatabaseHelper;
import pt.solnonix.android.visitportugal.models.Categoria;

/**
 * Stores categories in the background.
 */
public class InsertCategoriasOnDB extends AsyncTask<Void, Void, Void>{
	
	private DatabaseHelper db;
	/**
	 * Held by reference, so changes made to the list before the task runs change what is stored.
	 */
	private ArrayList<Categoria> items;

	public InsertCategoriasOnDB(DatabaseHelper db, ArrayList<Categoria> list) {
		this.db = db;
		items = list;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		// Runs off the UI thread, and the task returns nothing to the caller.
		db.createCategoria(items);
		return null;
	}

}
