/*
 * Runs on a background thread to replace each POI of a downloaded bundle and then each suggestion
 * in the database, deleting the stored row before creating it again. A horizontal progress dialog
 * is opened in onPreExecute, fed percentages through publishProgress and onProgressUpdate, and
 * closed in onPostExecute, which then hands the null result to the receiver. Suggestions are
 * linked to experiences read from the shared ModelsController list, so what gets stored depends on
 * what that list holds when the task runs.
 */
package pt.solnonix.android.visitportugal.requesters.OfflineRequester;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import pt.solnonix.android.visitportugal.R;
import pt.solnonix.android.visitportugal.database.DatabaseHelper;
import pt.solnonix.android.visitportugal.interfaces.poiToDBReceiver;
import pt.solnonix.android.visitportugal.models.Experiencia;
import pt.solnonix.android.visitportugal.models.ModelsController;
import pt.solnonix.android.visitportugal.models.PontoInteresse;
import pt.solnonix.android.visitportugal.models.Sugestao;

/**
 * Replaces the POIs and suggestions of a downloaded bundle in the database behind a progress
 * dialog, then reports poiToDBRequestSucceeded.
 */
public class InsertBundlePoisAndSuggestionsOnDB extends AsyncTask<String,String,String> {
    private ArrayList<PontoInteresse> list;
    private ArrayList<Sugestao> sugestoes;
    private poiToDBReceiver mBundlecallback;
    private DatabaseHelper db;
    private ProgressDialog mProgressDialog;
    private Context mContext;

    public InsertBundlePoisAndSuggestionsOnDB(DatabaseHelper db,ArrayList<PontoInteresse> list,ArrayList<Sugestao> sugestoes,String tid,Context mContext,poiToDBReceiver callback){
        this.mContext = mContext;
        this.db = db;
        this.list = list;
        this.sugestoes = sugestoes;
        this.mBundlecallback = callback;
    }

    @Override
    protected String doInBackground(String... params) {
        // Counts items written across both loops; a failing item throws before the increment, so
        // it adds nothing to the progress.
        long blocks = 0;
        for(int i = 0 ; i < list.size() ; i++){
            try {
                db.deletePoi(list.get(i));
                db.createPoi_with_ids(list.get(i));
                blocks++;
                // Percentage over both lists together, e.g. 3 POIs and 1 suggestion give 25 after
                // the first POI and 100 after the suggestion; the divisor is at least 1 because
                // this only runs inside a non-empty loop.
                publishProgress("" + (int) ((blocks * 100) / (list.size() + sugestoes.size())));
                // Cancellation is checked after each item, so the current item is always finished
                // first; a cancelled task does not run onPostExecute, so the receiver is not
                // notified.
                if (isCancelled()) {
                    break;
                }
            } catch (Exception e) {e.printStackTrace();}

        }

       for(int i = 0 ; i < sugestoes.size() ; i++){
           try {
               db.deleteSugestao(sugestoes.get(i));
               // With no experiences loaded the suggestion is stored under 0; otherwise it is
               // stored once for each experience id that also appears in its tid list, and a
               // suggestion matching none stays deleted.
               if (ModelsController.getExperienciasList().isEmpty()) {
                   db.createSugestao(sugestoes.get(i), 0);
               } else {
                   ArrayList<String> tids = new ArrayList<>();
                   for (Experiencia exp : ModelsController.getExperienciasList()) {
                       tids.add(exp.getId());
                   }

                   for (String s : tids) {
                       for (String sug_tids : sugestoes.get(i).getTtid()) {
                           if (s.equals(sug_tids)) {
                               Log.e("XXXXXXXXXXXX", "Creating sugestao -----> " + sugestoes.get(i).getTs_poi_nome());
                               // The matched id is parsed as an integer, so a non-numeric id
                               // throws and the catch skips the rest of this suggestion.
                               db.createSugestao(sugestoes.get(i), Integer.valueOf(s));
                           }
                       }
                   }
               }
               blocks++;
               publishProgress("" + (int) ((blocks * 100) / (list.size() + sugestoes.size())));
               if (isCancelled()) {
                   break;
               }
           }catch(Exception e){e.printStackTrace();}
       }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Built on the UI thread and made non-cancelable so the user cannot dismiss it while
        // writes continue.
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(mContext.getResources().getText(R.string.savingData));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        Log.d("INSERT POIS ON DB","task canceled");
        this.cancel(true);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // values[0] is always the integer string built in doInBackground.
        mProgressDialog.setProgress(Integer.parseInt(values[0]));
    }

    @Override
    protected void onPostExecute(String s) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mBundlecallback.poiToDBRequestSucceeded(s);
    }
}
