/*
 * Runs a GET request for the given URL off the UI thread and hands the response body, or the
 * status code on failure, to a CategoriasReceiver. doInBackground records the status in a field
 * and returns the body only for HTTP 200. onPostExecute treats null as failure.
 */
package pt.solnonix.android.visitportugal.requesters;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;

import pt.solnonix.android.visitportugal.interfaces.CategoriasReceiver;
import pt.solnonix.android.visitportugal.utilities.http.HttpRequest;
import pt.solnonix.android.visitportugal.utilities.http.HttpResponse;

public class CategoriaRequester extends AsyncTask<Void, Void, String> {

	private CategoriasReceiver mCallback;
	
	private int mRequestStatusCode;
	
	private String mUrl;

	public CategoriaRequester(Context context, CategoriasReceiver callback, String url) {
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
            // Any other status, for example 404, falls through to return null, and onPostExecute
            // then reports 404 to categoriasRequestFailed.
            mRequestStatusCode = response.getStatusCode();

            if (mRequestStatusCode == HttpURLConnection.HTTP_OK) {
                return response.getResponseString();
            }

        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            // The return value is computed before this finally block runs, so on success the body
            // string is already read when the connection is released.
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
		// Null covers both an IOException, where the status is still 0, and any non-200 status.
		if (result == null) {
			mCallback.categoriasRequestFailed(mRequestStatusCode);
		} else {
			mCallback.categoriasRequestSucceeded(result);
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
