/*
 * Same flow as the single-category search, but matches POI suggestions against a list of category
 * ids via getPoiSugestionWithId. The result replaces the contents of the ModelsController search
 * list on a background thread, and the receiver is told on the UI thread once the list is filled.
 * Since both search tasks write that one list, whichever finishes last decides what it holds.
 */
package pt.solnonix.android.visitportugal.requesters.SearchRequester;

import android.os.AsyncTask;

import java.util.ArrayList;

import pt.solnonix.android.visitportugal.database.DatabaseHelper;
import pt.solnonix.android.visitportugal.interfaces.PoiWithIdsFromDB;
import pt.solnonix.android.visitportugal.models.ModelsController;

public class getPoi_SugestionWithIdsFromDB extends AsyncTask<Void,Void,Void> {

    private DatabaseHelper db;
    private String mText_to_search;
    private ArrayList<String> mCategorias;
    /**
     * Left at 0 by the four-argument constructor.
     */
    private int mOrder = 0;
    private PoiWithIdsFromDB mCallback;

    public getPoi_SugestionWithIdsFromDB( DatabaseHelper db, PoiWithIdsFromDB callback,ArrayList<String> tid,String text_to_search){
        this.db = db;
        this.mCallback = callback;
        mCategorias = tid;
        mText_to_search = text_to_search;
    }

    public getPoi_SugestionWithIdsFromDB( DatabaseHelper db, PoiWithIdsFromDB callback,ArrayList<String> tid,String text_to_search,int order){
        this.db = db;
        this.mCallback = callback;
        mCategorias = tid;
        mText_to_search = text_to_search;
        mOrder = order;
    }

    @Override
    protected Void doInBackground(Void... params) {

        // Any non-zero order is passed on as 1, e.g. 3 becomes 1, while 0 stays 0.
        if(mOrder == 0) {
            ModelsController.getSearchPoiSugestionList().clear();
            ModelsController.getSearchPoiSugestionList().addAll(db.getPoiSugestionWithId(mCategorias,mText_to_search,0));
        }else{
            ModelsController.getSearchPoiSugestionList().clear();
            ModelsController.getSearchPoiSugestionList().addAll(db.getPoiSugestionWithId(mCategorias,mText_to_search,1));
        }



        return null;
    }

    @Override
    protected void onProgressUpdate(Void... values) {

    }

    @Override
    protected void onPostExecute(Void aVoid) {
        mCallback.poisWithIdsFromDBRequestSucceeded();
        super.onPostExecute(aVoid);
    }


}
