/*
 * Writes a whole list of POIs to the database in a single background call to createPois_with_ids.
 * Errors are printed and swallowed, and onPostExecute is empty, so the stored receiver is not
 * called when the task ends.
 */
package pt.solnonix.android.visitportugal.requesters;

import android.os.AsyncTask;

import java.util.ArrayList;

import pt.solnonix.android.visitportugal.database.DatabaseHelper;
import pt.solnonix.android.visitportugal.interfaces.poiToDBReceiver;
import pt.solnonix.android.visitportugal.models.PontoInteresse;

public class insertPois extends AsyncTask<Void,Void,Void> {

    private ArrayList<PontoInteresse> list;
    private poiToDBReceiver callback;
    private DatabaseHelper db;


    public insertPois(DatabaseHelper db,ArrayList<PontoInteresse> list,String tid,poiToDBReceiver callback){
        this.db = db;
        this.list = list;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // One call for the whole list, so there is no per-item progress or cancellation check.
            db.createPois_with_ids(list);
        }catch(Exception e){e.printStackTrace();}
        return null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        this.cancel(true);
    }

    @Override
    protected void onProgressUpdate(Void... values) {

    }

    @Override
    protected void onPostExecute(Void aVoid) {

    }
}
