/*
 * Loads POI suggestions for one category and search text from the database on a background thread
 * into the shared search list held by ModelsController, then notifies the receiver on the UI
 * thread so it can read that list. The list is cleared before filling, so its earlier contents are
 * lost once the task runs.
 */
package pt.solnonix.android.visitportugal.requesters.SearchRequester;

import android.os.AsyncTask;

import pt.solnonix.android.visitportugal.database.DatabaseHelper;
import pt.solnonix.android.visitportugal.interfaces.PoisFromDB;
import pt.solnonix.android.visitportugal.models.ModelsController;

public class getPoi_SugestionFromDB extends AsyncTask<Void,Void,Void> {

    private DatabaseHelper db;
    private String mText_to_search;
    private String mCategoria;
    /**
     * Set to 0 by the four-argument constructor, so that form behaves like passing order 0.
     */
    private int mOrder = 0;
    private PoisFromDB mCallback;

    public getPoi_SugestionFromDB( DatabaseHelper db, PoisFromDB callback,String tid,String text_to_search){
        this.db = db;
        this.mCallback = callback;
        mCategoria = tid;
        mText_to_search = text_to_search;
        mOrder = 0;
    }

    public getPoi_SugestionFromDB( DatabaseHelper db, PoisFromDB callback,String tid,String text_to_search,int order){
        this.db = db;
        this.mCallback = callback;
        mCategoria = tid;
        mText_to_search = text_to_search;
        mOrder = order;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Only zero versus non-zero matters: 0 reaches getPoiSugestion as 0 and any other value,
        // e.g. 2, as 1.
        if(mOrder == 0) {
            ModelsController.getSearchPoiSugestionList().clear();
            ModelsController.getSearchPoiSugestionList().addAll(db.getPoiSugestion(mCategoria,mText_to_search,0));
        }else{
            ModelsController.getSearchPoiSugestionList().clear();
            ModelsController.getSearchPoiSugestionList().addAll(db.getPoiSugestion(mCategoria,mText_to_search,1));

        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Void... values) {

    }

    @Override
    protected void onPostExecute(Void aVoid) {
        mCallback.poisFromDBRequestSucceeded();
        super.onPostExecute(aVoid);
    }


}
