/*
 * Fetches the user's content from a URL on a background thread while a non-cancelable progress
 * dialog is shown. It then passes the body or the failing status code to a MeusConteudosReceiver.
 * The dialog is opened in onPreExecute on every run and closed in onPostExecute before the
 * receiver is called. The status code reaches onPostExecute through a field.
 */
package pt.solnonix.android.visitportugal.requesters;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;

import pt.solnonix.android.visitportugal.R;
import pt.solnonix.android.visitportugal.interfaces.MeusConteudosReceiver;
import pt.solnonix.android.visitportugal.utilities.http.HttpRequest;
import pt.solnonix.android.visitportugal.utilities.http.HttpResponse;

public class MeusConteudosRequester extends AsyncTask<Void, Void, String> {

	/**
	 * Set in onPreExecute and read in onPostExecute. Both run on the UI thread.
	 */
	private ProgressDialog mProgressDialog;
	
	private Context mContext;
	
	private MeusConteudosReceiver mCallback;
	
	private int mRequestStatusCode;
	
	private String mUrl;

	public MeusConteudosRequester(Context context, MeusConteudosReceiver callback, String url) {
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
            // If execute throws, this is never assigned, and meusConteudosRequestFailed receives
            // 0.
            mRequestStatusCode = response.getStatusCode();
            // Only 200 counts as success. For example, a 404 returns null, and 404 is reported to
            // the receiver.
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
		// Closing the dialog first means the receiver runs with the screen already unblocked, on
		// success and on failure alike.
		if(mProgressDialog != null){
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
	        }
		}
		
		if (result == null) {
			mCallback.meusConteudosRequestFailed(mRequestStatusCode);
		} else {
			mCallback.meusConteudosRequestSucceeded(result);
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		// The true argument makes the dialog indeterminate, and setCancelable(false) keeps the
		// user from closing it. Only onPostExecute dismisses it.
		mProgressDialog = ProgressDialog.show(
				mContext,
				mContext.getText(R.string.request),
				mContext.getText(R.string.request_meus_conteudos),
				true);
		mProgressDialog.setCancelable(false);
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}

}
