/*
 * Fetches experience data from a URL on a background thread while a non-cancelable progress dialog
 * is shown. It then passes the response body or the failing status code to an ExperienciaReceiver.
 * The dialog is shown on every run in onPreExecute and dismissed in onPostExecute before the
 * receiver is called.
 */
package pt.solnonix.android.visitportugal.requesters;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;

import pt.solnonix.android.visitportugal.R;
import pt.solnonix.android.visitportugal.interfaces.ExperienciaReceiver;
import pt.solnonix.android.visitportugal.utilities.http.HttpRequest;
import pt.solnonix.android.visitportugal.utilities.http.HttpResponse;

public class ExperienciaRequester extends AsyncTask<Void, Void, String> {

	/**
	 * Set in onPreExecute and read in onPostExecute. Both run on the UI thread, so no locking is
	 * needed around it.
	 */
	private ProgressDialog mProgressDialog;
	
	private Context mContext;
	
	private ExperienciaReceiver mCallback;
	
	private int mRequestStatusCode;
	
	private String mUrl;

	public ExperienciaRequester(Context context, ExperienciaReceiver callback, String url) {
		mContext    = context;
		mCallback   = callback;
		mUrl        = url;
	}

	@Override
	protected String doInBackground(Void... params) {
        HttpResponse response = null;
        try {
            HttpRequest req = HttpRequest.get(mUrl);
            req.setHeader("X-VisitPortugal-API-Key", "YOUR_API_KEY");
            response = req.execute();
            // If execute throws, this is never assigned, and experienciaRequestFailed receives 0.
            mRequestStatusCode = response.getStatusCode();
            // Only 200 counts as success. A 201 or a 204 still reaches experienciaRequestFailed
            // with that code.
            if (mRequestStatusCode == HttpURLConnection.HTTP_OK) {
                return response.getResponseString();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            if (response != null) {
            	response.disconnect();
            }
        }
        return null;
	}
	@Override
	protected void onCancelled (){
		super.onCancelled();
	}
	@Override
	protected void onPostExecute(String result) {
		if(mProgressDialog != null){
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
	        }
		}
		
		if (result == null) {
			mCallback.experienciaRequestFailed(mRequestStatusCode);
		} else {
			mCallback.experienciaRequestSucceeded(result);
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground. The true argument makes the dialog
		// indeterminate, so it shows no percentage.
		mProgressDialog = ProgressDialog.show(
				mContext,
				mContext.getText(R.string.request),
				mContext.getText(R.string.request_experiencia),
				true);
		mProgressDialog.setCancelable(false);
		
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}

}
