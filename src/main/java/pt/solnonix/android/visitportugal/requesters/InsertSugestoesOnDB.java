/*
 * Stores every suggestion in ModelsController's static list in the database with the index given
 * to the constructor, on a background thread. For each suggestion it also rewrites the links to
 * its related entities, matched by entity id. No result or callback is produced.
 */
package pt.solnonix.android.visitportugal.requesters;

import android.os.AsyncTask;

import pt.solnonix.android.visitportugal.database.DatabaseHelper;
import pt.solnonix.android.visitportugal.models.ModelsController;

public class InsertSugestoesOnDB extends AsyncTask<Void, Void, Void>{
	
	private DatabaseHelper db;
	/**
	 * Passed unchanged as the second argument of createSugestao for every suggestion.
	 */
	private int getShownIndex;

	public InsertSugestoesOnDB(DatabaseHelper db,int getShownIntex) {
		this.db = db;
		this.getShownIndex = getShownIntex;
	}

	@Override
	protected Void doInBackground(Void... params) {
		int i, j;

		for (i = 0; i < ModelsController.getSugestoesList().size(); i++) {

			db.createSugestao(ModelsController.getSugestoesList().get(i), getShownIndex);
			// For a suggestion with 3 related links, the delete and create pair below runs 3
			// times, once for each link's entity id.
			for(j=0; j<ModelsController.getSugestoesList().get(i).getRelatedLinks().size();j++){
				//remove the existing relation of this Sugestao with the related link
				db.deleteRelatedOfSugestao(ModelsController.getSugestoesList().get(i).getEntity_id(),
						ModelsController.getSugestoesList().get(i).getRelatedLinks().get(j).getEntity_id());
				
				//store the relation again
				db.createRelatedOfSugestao(ModelsController.getSugestoesList().get(i).getEntity_id(), 
						ModelsController.getSugestoesList().get(i).getRelatedLinks().get(j).getEntity_id());
			}

		}
		return null;
	}	
	
	@Override
	protected void onProgressUpdate(Void... progress) {}

	@Override
	protected void onPostExecute(Void result) {}

}
