/*
 * Rewrites the given POIs and the shared suggestion list in the local database in the background,
 * while a horizontal progress dialog shows the percent done, then notifies a poiToDBReceiver.
 * doInBackground first deletes and re-creates each POI in list, then does the same for each
 * suggestion from ModelsController. After every item it publishes progress as a string, which
 * onProgressUpdate parses into the dialog. The shared total counter puts both loops on one
 * percentage scale.
 */
package pt.solnonix.android.visitportugal.requesters;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import pt.solnonix.android.visitportugal.R;
import pt.solnonix.android.visitportugal.database.DatabaseHelper;
import pt.solnonix.android.visitportugal.interfaces.poiToDBReceiver;
import pt.solnonix.android.visitportugal.models.Experiencia;
import pt.solnonix.android.visitportugal.models.ModelsController;
import pt.solnonix.android.visitportugal.models.PontoInteresse;
import pt.solnonix.android.visitportugal.models.Sugestao;

/**
 * Class with the async request to update the Bundles with the change of language action
 *
 */
public class UpdateBundlesChangeLanguageRequester extends AsyncTask<String, String, String>{
	
	private ProgressDialog mProgressDialog;
	private DatabaseHelper db;
	private ArrayList<PontoInteresse> list;
	private poiToDBReceiver mBundlecallback;
	private Context mContext;

	
	public UpdateBundlesChangeLanguageRequester(DatabaseHelper db,
			ArrayList<PontoInteresse> list, String categoria, Context mContext, poiToDBReceiver callback) {
		this.mContext=mContext;
		this.db=db;
		this.list=list;
		mBundlecallback=callback;
	}
	
	@Override
	protected String doInBackground(String... params) {
	//preencher db
		
		long total=0;
	    //Update DB:

	    for(int i=0; i<list.size(); i++)
		{
	
	        try {
	        	//Update DB:
	        	db.deletePoi(list.get(i));
	        	db.createPoi_with_ids(list.get(i));
	        	total+=1;
		        // The percent is computed in long arithmetic and truncated: with 3 POIs and 2
		        // suggestions, the first POI gives 1*100/5 = 20 and the last suggestion gives 100.
		        // An item whose database call throws is not counted. If both lists are empty,
		        // neither loop runs, so there is no division by zero.
		        publishProgress(""+(int)((total*100)/((list.size() + ModelsController.getSugestoesList().size()))));
				// Cancellation is checked only after an item finishes, so the current
				// delete-and-create pair always completes first.
				if (isCancelled()) break;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	    
		for(int i=0; i<ModelsController.getSugestoesList().size(); i++)
		{
	
	        try {
	        	//Update DB
	        	db.deleteSugestao(ModelsController.getSugestoesList().get(i));
	        	if(ModelsController.getExperienciasList().isEmpty())
	        		db.createSugestao(ModelsController.getSugestoesList().get(i), 0);
	        	else
	        	{
	 
	        		ArrayList<String> tids=new ArrayList<String>();
	        		for(Experiencia exp: ModelsController.getExperienciasList())
	        		{
	        			tids.add(exp.getId());
	        		}
	        		
		        	// One row is created for each matching pair of experience id and suggestion
		        	// ttid, so a suggestion that matches no experience is deleted and not
		        	// re-created. A tid that is not a number makes Integer.valueOf throw; the
		        	// catch then skips the rest of that suggestion's rows and its progress step.
		        	for (String tid: tids)
		        	{
		        		for(String sug_tids: ModelsController.getSugestoesList().get(i).getTtid())
		        		{
			        		if(tid.equals(sug_tids))
			        			db.createSugestao(ModelsController.getSugestoesList().get(i), Integer.valueOf(tid));
		        		}

		        	}
	        	}
	        	
	        	
	        	total+=1;
		        publishProgress(""+(int)((total*100)/((list.size() + ModelsController.getSugestoesList().size()))));
				if (isCancelled()) break;
			} catch (Exception e) {
				e.printStackTrace();
			}


		}

	    
		return null;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(mContext.getResources().getText(R.string.savingData));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
	}
	@Override
	protected void onCancelled() {
		super.onCancelled();
		cancel(true);
	}
	@Override
	protected void onProgressUpdate(String... progress) {
		mProgressDialog.setProgress(Integer.parseInt(progress[0]));
	}
	@Override
	protected void onPostExecute(String result) {
		//Se a progress dialog estiver visivel, esconde-a
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
		

		// result is always null, because doInBackground returns null. After a cancel, AsyncTask
		// calls onCancelled instead of this method.
		mBundlecallback.poiToDBRequestSucceeded(result); //indicar que a request foi bem sucedida
		
	}
}
