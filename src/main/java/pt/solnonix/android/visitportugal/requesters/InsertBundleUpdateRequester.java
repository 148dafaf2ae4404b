/*
 * Replaces stored points of interest and suggestions in the database on a background thread and
 * notifies a poiToDBUpdateReceiver when done. A horizontal progress dialog shows a percentage
 * while it runs. Points come from the list passed in; suggestions and experiences come from
 * ModelsController's static lists. Both loops share one counter, so progress climbs from 0 to 100
 * across the sum of both lists.
 */
package pt.solnonix.android.visitportugal.requesters;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import pt.solnonix.android.visitportugal.R;
import pt.solnonix.android.visitportugal.database.DatabaseHelper;
import pt.solnonix.android.visitportugal.interfaces.poiToDBUpdateReceiver;
import pt.solnonix.android.visitportugal.models.Experiencia;
import pt.solnonix.android.visitportugal.models.ModelsController;
import pt.solnonix.android.visitportugal.models.PontoInteresse;
import pt.solnonix.android.visitportugal.models.Sugestao;

public class InsertBundleUpdateRequester extends AsyncTask<String, String, String> {

	private Context mContext;
	private DatabaseHelper db;
	private ArrayList<PontoInteresse> list;
	private ProgressDialog mProgressDialog;
	private poiToDBUpdateReceiver mBundlecallback;

	public InsertBundleUpdateRequester(DatabaseHelper db, ArrayList<PontoInteresse> list,
			String categoria, Context mContext , poiToDBUpdateReceiver callback) {

		this.mContext = mContext;
		this.db = db;
		this.list = list;
		mBundlecallback = callback;

	}

	@Override
	protected String doInBackground(String... params) {
		// Shared by both loops. It counts only items whose work finished without an exception.
		long total = 0;
		int i;

		for (i = 0; i < list.size(); i++) {

			try {
				// The stored row for this point is removed first, and the point is then written
				// again together with its ids.
				db.deletePoi(this.list.get(i));
				db.createPoi_with_ids(this.list.get(i));
				total ++;
				// With 3 points and 2 suggestions, the first point gives 1*100/5 = 20 and the last
				// suggestion gives 5*100/5 = 100. Because total is a long, the multiplication is
				// done in long arithmetic.
				publishProgress( ""+ (int) ((total*100) / (this.list.size() + ModelsController.getSugestoesList().size())) );
				// Checked between items. This break leaves only the points loop; the suggestion
				// loop below checks again on its own.
				if(isCancelled()){
					break;
				}
			} catch (Exception e) { e.printStackTrace();}
		}
		
		for (i = 0; i < ModelsController.getSugestoesList().size(); i++) {
			 
			try {
				db.deleteSugestao(ModelsController.getSugestoesList().get(i));
				// With no experiences, the suggestion is stored once with 0. Otherwise it is
				// stored once for each experience id that also appears in its ttid list, with that
				// id parsed as the int argument.
				if(ModelsController.getExperienciasList().isEmpty()){
					db.createSugestao(ModelsController.getSugestoesList().get(i), 0);
				}else{
					ArrayList<String> tids = new ArrayList<String>();
					for(Experiencia exp : ModelsController.getExperienciasList()){
						tids.add(exp.getId());
					}
					
					for (String tid : tids){
						for(String sug_tids : ModelsController.getSugestoesList().get(i).getTtid()){
							if(tid.equals(sug_tids)){
								// Integer.valueOf throws for a non-numeric id. The catch below
								// then skips this suggestion's count and its progress update.
								db.createSugestao(ModelsController.getSugestoesList().get(i), Integer.valueOf(tid));
								
							}
						}
					}
				}
				
				total ++;
				publishProgress( ""+ (int) ((total*100) / (this.list.size() + ModelsController.getSugestoesList().size())) );
				if(isCancelled()){
					break;
				}
			} catch (Exception e) { e.printStackTrace();}
			
		}
		
		
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// The horizontal style displays the 0 to 100 value pushed by onProgressUpdate.
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage(
				mContext.getResources().getText(R.string.savingData));
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();

	}
	
	@Override
	protected void onCancelled(){
		super.onCancelled();
		Log.d("INSERT POIS ON DB", "task canceled");
		cancel(true); 
		// onPostExecute does not run for a cancelled task, so the dialog is closed here
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mBundlecallback.poiToDBUpdateRequestFailed(0);
	}

	@Override
	protected void onProgressUpdate(String... progress) {
		
		// Runs on the UI thread. The string was built from an int in doInBackground, so parseInt
		// gets a plain integer.
		mProgressDialog.setProgress(Integer.parseInt(progress[0]));

	}

	@Override
	protected void onPostExecute(String result) {
		if(mProgressDialog != null){
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
	        }
		}

		// result is null here, because doInBackground returns null on every path.
		mBundlecallback.poiToDBUpdateRequestSucceeded(result);
	}

}
