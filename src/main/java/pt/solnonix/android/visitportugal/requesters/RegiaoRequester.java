/*
 * Requests region data with an HTTP GET in the background and delivers it to a RegioesReceiver on
 * the UI thread. onPostExecute passes the status code saved by doInBackground to
 * regioesRequestFailed whenever the result is null, whether that came from a non-200 status or an
 * IOException.
 */
package pt.solnonix.android.visitportugal.requesters;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;

import pt.solnonix.android.visitportugal.interfaces.RegioesReceiver;
import pt.solnonix.android.visitportugal.utilities.http.HttpRequest;
import pt.solnonix.android.visitportugal.utilities.http.HttpResponse;

/**
 * Class with the async request for the regioes info 
 *
 */
public class RegiaoRequester extends AsyncTask<Void, Void, String> {

	private RegioesReceiver mCallback;
	private int mRequestStatusCode;
	private String mUrl;
	
	public RegiaoRequester(Context context, RegioesReceiver callback, String url) {

		mCallback = callback;
		mUrl = url;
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
			
			// Returning here skips reading the body, but the finally block still runs and
			// disconnects.
			if (mRequestStatusCode != HttpURLConnection.HTTP_OK) {
            	return null;
            }
			
			responseString = response.getResponseString();
		} catch (IOException e) {
			// An IOException leaves the result null. If it happened before execute returned, the
			// status code is still 0 and there is no response to disconnect.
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
		//Send back the result
		if (result == null) {
			mCallback.regioesRequestFailed(mRequestStatusCode);
		} else {
			mCallback.regioesRequestSucceeded(result);
		}
		
		super.onPostExecute(result);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}
	
	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}


}
