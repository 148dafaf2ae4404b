/*
 * Replaces the stored tabs of one POI off the main thread by deleting and then inserting, with no
 * result or callback.
 */
package pt.solnonix.android.visitportugal.requesters.PoiDetailRequester;

import android.os.AsyncTask;

import java.util.ArrayList;

import pt.solnonix.android.visitportugal.database.DatabaseHelper;
import pt.solnonix.android.visitportugal.models.Tab;

/**
 * Replaces all stored tabs of one POI with the given list, in the background.
 */
public class InsertPoiTabOnDB extends AsyncTask<Void,Void,Void> {

    private DatabaseHelper db;
    private String poi_id;
    private ArrayList<Tab> tabs;

    public InsertPoiTabOnDB(DatabaseHelper db, String poi_id, ArrayList<Tab> tabs){
        this.db = db;
        this.poi_id = poi_id;
        this.tabs = tabs;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The delete comes first and uses the same poi_id, so saving the same POI again does not
        // leave its old tabs beside the new ones.
        db.deleteTabPoi(poi_id);
        db.createTabPoi(poi_id, tabs);
        return null;
    }
}
