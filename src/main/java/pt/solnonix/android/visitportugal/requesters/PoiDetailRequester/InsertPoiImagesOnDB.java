/*
 * Replaces the stored image list of one POI on a background thread, deleting the old rows before
 * writing the new ones, then tells the receiver on the UI thread.
 */
package pt.solnonix.android.visitportugal.requesters.PoiDetailRequester;

import android.os.AsyncTask;

import java.util.ArrayList;

import pt.solnonix.android.visitportugal.database.DatabaseHelper;
import pt.solnonix.android.visitportugal.interfaces.InsertPoiImageOnDBReceiver;

public class InsertPoiImagesOnDB extends AsyncTask<Void,Void,Void> {

    private DatabaseHelper db;
    private ArrayList<String> images;
    private String poi_id;
    private InsertPoiImageOnDBReceiver mCallback;

    public InsertPoiImagesOnDB(DatabaseHelper db,InsertPoiImageOnDBReceiver callback,String poi_id, ArrayList<String> images){
        this.db = db;
        this.poi_id = poi_id;
        this.mCallback = callback;
        this.images = images;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Deleting first keeps images from an earlier fetch from mixing with the new list.
        db.deleteImagePoi(poi_id);
        try{
        // Errors while writing are printed and swallowed, so the success callback still runs
        // afterwards.
        db.createImagesPoi(poi_id,images);
        } catch (Exception e) {e.printStackTrace();}
        return null;
    }

    @Override
    protected void onProgressUpdate(Void... values) {

    }

    @Override
    protected void onPostExecute(Void aVoid) {
        mCallback.insertPoiImagesOnDBSucceeded();
        super.onPostExecute(aVoid);
    }
}
