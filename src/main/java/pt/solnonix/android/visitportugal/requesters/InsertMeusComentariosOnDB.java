package pt.solnonix.android.visitportugal.requesters;

import android.os.AsyncTask;

import java.util.ArrayList;

import pt.solnonix.android.visitportugal.database.DatabaseHelper;
import pt.solnonix.android.visitportugal.models.Comentario;

/**
 * Stores the user's own comments in the background, in place of those stored before.
 */
public class InsertMeusComentariosOnDB extends AsyncTask<Void, Void, Void> {

	private DatabaseHelper db;
	private ArrayList<Comentario> list;

	public InsertMeusComentariosOnDB(DatabaseHelper db, ArrayList<Comentario> list) {
		this.db = db;
		this.list = list;
	}

	@Override
	protected Void doInBackground(Void... params) {
		db.createMeusComentarios(list);
		return null;
	}

}
