/*
 * Fetches a point-of-interest detail document with an HTTP GET in the background and reports it to
 * a poiDetailReceiver on the UI thread. doInBackground stores the status code in
 * mRequestStatusCode and returns the body only for a 200. onPostExecute then reads that field: a
 * null result goes to poiDetailRequestFailed with the code, and a body goes to
 * poiDetailRequestSucceeded.
 */
package pt.solnonix.android.visitportugal.requesters;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;

import pt.solnonix.android.visitportugal.interfaces.poiDetailReceiver;
import pt.solnonix.android.visitportugal.utilities.http.HttpRequest;
import pt.solnonix.android.visitportugal.utilities.http.HttpResponse;

/**
 * Class with the async request for the detail of the POI
 *
 */
public class PontoInteresseDetailRequester extends AsyncTask<Void, Void, String>{

	private poiDetailReceiver mCallback;
	private Context mContext;
	private int mRequestStatusCode;
	private String mUrl;
	
	public PontoInteresseDetailRequester(Context context, poiDetailReceiver callback, String url) {
		mContext = context;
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
			
			// Any status other than 200 returns null before the body is read, and the finally
			// block still disconnects the response.
			if (mRequestStatusCode != HttpURLConnection.HTTP_OK) {
            	return null;
            }
			
			responseString = response.getResponseString();
		} catch (IOException e) {
			// On an IOException the result stays null, and mRequestStatusCode keeps 0 if the
			// failure came before any status was received.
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

	/**
	 * @param result (resultado do background process)
	 */
	@Override
	protected void onPostExecute(String result) {
		//Send back the result
		if (result == null) {
			mCallback.poiDetailRequestFailed(mRequestStatusCode);
		} else {
			mCallback.poiDetailRequestSucceeded(result);
		}
		
		super.onPostExecute(result);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}
	/**
	 * @param values (valor actualizado)
	 */
	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}
}
