/*
 * Downloads comments from a URL in the background and delivers the body or the failure status to a
 * ComentariosReceiver. A progress dialog can cover the screen while it runs. The progressBar flag
 * given to the constructor decides, in onPreExecute, whether the dialog is shown and, in
 * onPostExecute, whether it is dismissed. The dialog is created on the UI thread before
 * doInBackground starts and is closed before the callback runs.
 */
package pt.solnonix.android.visitportugal.requesters;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;

import pt.solnonix.android.visitportugal.R;
import pt.solnonix.android.visitportugal.interfaces.ComentariosReceiver;
import pt.solnonix.android.visitportugal.utilities.http.HttpRequest;
import pt.solnonix.android.visitportugal.utilities.http.HttpResponse;

public class ComentariosRequester extends AsyncTask<Void, Void, String> {

	private ProgressDialog mProgressDialog;
	
	private Context mContext;
	
	private ComentariosReceiver mCallback;
	
	private int mRequestStatusCode;
	
	private String mUrl;
	
	/**
	 * When true, the constructor's Context must be able to host a dialog, because onPreExecute
	 * shows one with it.
	 */
	private boolean mProgressBar = false;

	public ComentariosRequester(Context context, ComentariosReceiver callback, String url,boolean progressBar) {
		mContext    = context;
		mCallback   = callback;
		mUrl        = url;
		mProgressBar = progressBar; 
	}

	@Override
	protected String doInBackground(Void... params) {
        HttpResponse response = null;
        try {
            HttpRequest req = HttpRequest.get(mUrl);
            req.setHeader("X-VisitPortugal-API-Key", "YOUR_API_KEY");
            response = req.execute();
            // If execute throws, this is never set, and the failure callback receives 0.
            mRequestStatusCode = response.getStatusCode();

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
		// Dismissing first means the receiver always finds the dialog already gone, whether the
		// request succeeded or failed.
		if(mProgressBar){
			if(mProgressDialog != null){
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
		        }
			}
		}
		
		if (result == null) {
			mCallback.comentariosRequestFailed(mRequestStatusCode);
		} else {
			mCallback.comentariosRequestSucceeded(result);
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		if(mProgressBar){
			// The true argument makes the dialog indeterminate, and setCancelable(false) stops the
			// user from closing it. Only onPostExecute dismisses it.
			mProgressDialog = ProgressDialog.show(
					mContext,
					mContext.getText(R.string.request),
					mContext.getText(R.string.request_comentarios),
					true);
			mProgressDialog.setCancelable(false);
		}
		
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}

}
