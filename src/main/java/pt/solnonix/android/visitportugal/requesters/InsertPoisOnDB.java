/*
 * Rewrites each point of interest from the given list in the database on a background thread. Each
 * point's stored copy is deleted before the point is created again with its ids. No result or
 * callback is produced.
 */
package pt.solnonix.android.visitportugal.requesters;

import android.os.AsyncTask;

import java.util.ArrayList;

import pt.solnonix.android.visitportugal.database.DatabaseHelper;
import pt.solnonix.android.visitportugal.models.PontoInteresse;

public class InsertPoisOnDB  extends AsyncTask<Void, Void, Void>{
	
	private DatabaseHelper db;
	private ArrayList<PontoInteresse> list;

	public InsertPoisOnDB(DatabaseHelper db, ArrayList<PontoInteresse> list,
			String categoria) {

		this.db = db;
		this.list = list;

	}

	@Override
	protected Void doInBackground(Void... params) {
		int i;

		for (i = 0; i < this.list.size(); i++) {

			// A failure on one point is printed and the loop moves on to the next, so one bad
			// entry does not stop the rest.
			try {
				db.deletePoi(this.list.get(i));
				db.createPoi_with_ids(this.list.get(i));

				// Checked only after a point is processed, so the task stops between points and
				// not in the middle of one.
				if(isCancelled()){
					break;
				}
			} catch (Exception e) { e.printStackTrace();}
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
	protected void onPostExecute(Void result) {}
	

}
