/*
 * Reads a downloaded bundle's JSON feed from external storage in the background and hands its text
 * to a poiDetailReceiver. onPreExecute shows a non-cancelable dialog on the UI thread.
 * doInBackground builds the file path from file_name and the language resource, then reads the
 * file. onPostExecute dismisses the dialog and calls the success callback if text was read, or the
 * failure callback if not.
 */
package pt.solnonix.android.visitportugal.requesters;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import pt.solnonix.android.visitportugal.R;
import pt.solnonix.android.visitportugal.interfaces.poiDetailReceiver;

public class PoiDetailBundleRequester extends AsyncTask<Void, Void, String>{
	
	private ProgressDialog mProgress;
	private poiDetailReceiver mCallback;
	private Context mContext;
	private int mRequestStatusCode;
	private String file_name;
	
	public PoiDetailBundleRequester(Context context, poiDetailReceiver callback, String file_name) {
		mContext = context;
		mCallback = callback;
		this.file_name=file_name;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		String responseString = null;
        //get the contents of the txt file, save it in a StringBuilder with "\n"
		StringBuilder text = new StringBuilder();
        // The last four characters of file_name are dropped and the feed suffix is added, so
        // "norte.zip" with a language string of "en" becomes "<external
        // storage>/unzipped/norte_feed_en.json". file_name must be at least four characters long,
        // or substring throws.
        File file=new File(Environment.getExternalStorageDirectory()+"/unzipped/",file_name.substring(0, file_name.length()-4)+"_feed_"+mContext.getResources().getString(R.string.language)+".json" );
		Log.e("######", Environment.getExternalStorageDirectory()+"/unzipped/"+file_name.substring(0, file_name.length()-4)+"_feed_"+mContext.getResources().getString(R.string.language)+".json");
		//Read text from file
		try (BufferedReader br = new BufferedReader(new FileReader(file))) {
	        String line;

	        // readLine strips line endings, so each line gets a '\n' added back. An empty file
	        // gives "" rather than null, and that goes to the success callback.
	        while ((line = br.readLine()) != null) {
	            text.append(line);
	            text.append('\n');
	        }
	        responseString = text.toString();
		} catch (IOException | OutOfMemoryError e) {
			// a failed read is reported as a null result
		}
		
		return responseString;
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	@Override
	protected void onPostExecute(String result) {
		//Close de progress bar
		if(mProgress != null && mProgress.isShowing()){
			mProgress.dismiss();
		}
		//Send back the result
		if (result == null) {
			// mRequestStatusCode is never assigned in this class, so a failed read always reports
			// 0.
			mCallback.poiDetailRequestFailed(mRequestStatusCode);
		} else {
			mCallback.poiDetailRequestSucceeded(result);
		}
		
		super.onPostExecute(result);
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
        //Not cancelable
        mProgress = new ProgressDialog(mContext);
        mProgress.setMessage(mContext.getResources().getText(R.string.extracting));
        mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgress.setCancelable(false);
        mProgress.show();
	}
	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}

}
