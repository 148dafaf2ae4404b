/*
 * Fetches the suggestion list with an HTTP GET in the background and hands it to a
 * SugestoesReceiver, optionally behind a blocking progress dialog. mShould_haveProgressBar is true
 * unless the four-argument constructor passes false. It decides whether onPreExecute shows an
 * indeterminate, non-cancelable dialog, and whether onPostExecute dismisses it before calling the
 * success or failure callback. A failure is a null result, from a non-200 status or an
 * IOException, and is reported with the stored status code.
 */
package pt.solnonix.android.visitportugal.requesters;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;

import pt.solnonix.android.visitportugal.R;
import pt.solnonix.android.visitportugal.interfaces.SugestoesReceiver;
import pt.solnonix.android.visitportugal.utilities.http.HttpRequest;
import pt.solnonix.android.visitportugal.utilities.http.HttpResponse;

/**
 * Class with the async request for the POIs Suggestion list
 *
 */
public class SugestaoRequester extends AsyncTask<Void, Void, String> {
	
	private ProgressDialog mProgressDialog;
	private SugestoesReceiver mCallback;
	private Context mContext;
	private int mRequestStatusCode;
	private String mUrl;
	private boolean mShould_haveProgressBar;
	
	
	public SugestaoRequester(Context context, SugestoesReceiver callback, String url) {
		mContext = context;
		mCallback = callback;
		mUrl = url;
		mShould_haveProgressBar=true;
	}
	
	//construtor para a opção de nao apresentar a progress bar
	public SugestaoRequester(Context context, SugestoesReceiver callback,
			String url, boolean mShould_have_progress_bar) {
		mContext = context;
		mCallback = callback;
		mUrl = url;
		mShould_haveProgressBar=mShould_have_progress_bar;
	}

	@Override
	protected String doInBackground(Void... params) {
		HttpResponse response = null;
		String responseString = null;

		try {
			HttpRequest req = HttpRequest.get(mUrl);
			req.setHeader("X-VisitPortugal-API-Key", "YOUR_API_KEY");
			response = req.execute();

			mRequestStatusCode = response.getStatusCode();
			
			// A non-200 status returns null without reading the body, and the finally block still
			// disconnects.
			if (mRequestStatusCode != HttpURLConnection.HTTP_OK) {
            	return null;
            }
			
			responseString = response.getResponseString();
		} catch (IOException e) {
			e.printStackTrace();
			
		} finally {
			if (response != null) {
				response.disconnect();
			}
		}
		return responseString;
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(String result) {

		//Esconder apenas se o booleano for verdade
		if(mShould_haveProgressBar){
			if(mProgressDialog != null && mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}
		}
		
		if (result == null) {
			// mRequestStatusCode is 0 here when the request failed before any status arrived.
			mCallback.sugestoesRequestFailed(mRequestStatusCode);
		} else {
			mCallback.sugestoesRequestSucceeded(result);
		}
		
		
		super.onPostExecute(result);
	}
	
	@Override
	protected void onPreExecute() {
		if(mShould_haveProgressBar){
			// The final true makes the dialog indeterminate, since this task publishes no
			// progress. The dialog is created before super.onPreExecute and before doInBackground
			// starts.
			mProgressDialog = ProgressDialog.show(
					mContext,
					mContext.getText(R.string.request),
					mContext.getText(R.string.request_sugestoes),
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
