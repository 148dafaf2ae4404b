/*
 * Refills the shared suggestions list in ModelsController with the suggestions of one experience
 * on a background thread, then notifies the receiver on the UI thread that the list is ready.
 */
package pt.solnonix.android.visitportugal.requesters;

import android.os.AsyncTask;

import pt.solnonix.android.visitportugal.database.DatabaseHelper;
import pt.solnonix.android.visitportugal.interfaces.SugestoesFromDB;
import pt.solnonix.android.visitportugal.models.ModelsController;

public class getSugestoesFromDB extends AsyncTask<Void,Void,Void> {

    private DatabaseHelper db;
    private SugestoesFromDB mCallback;
    /**
     * Passed unchanged to getAllSugestoesFromExperiencia to select which experience's suggestions
     * are loaded.
     */
    private int getShownIndex;

    public getSugestoesFromDB( DatabaseHelper db,SugestoesFromDB callback, int getshownindex){
        this.db = db;
        this.getShownIndex = getshownindex;
        this.mCallback = callback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Cleared first so suggestions of a previously shown experience do not remain.
        ModelsController.getSugestoesList().clear();
        ModelsController.getSugestoesList().addAll(db.getAllSugestoesFromExperiencia(getShownIndex));
        return null;
    }

    @Override
    protected void onProgressUpdate(Void... values) {

    }

    @Override
    protected void onPostExecute(Void aVoid) {
        mCallback.sugestoesFromDBRequestSucceeded();
        super.onPostExecute(aVoid);
    }


}
