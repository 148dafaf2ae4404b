/*
 * Runs a GET request for a localities URL off the UI thread and hands the body to a
 * LocalidadeReceiver on success, or the status code on failure. The status is stored in a field by
 * doInBackground and read by onPostExecute. A null result marks failure.
 */
package pt.solnonix.android.visitportugal.requesters;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;

import pt.solnonix.android.visitportugal.interfaces.LocalidadeReceiver;
import pt.solnonix.android.visitportugal.utilities.http.HttpRequest;
import pt.solnonix.android.visitportugal.utilities.http.HttpResponse;

public class LocalidadeRequester extends AsyncTask<Void, Void, String> {

	private LocalidadeReceiver mCallback;
	
	private int mRequestStatusCode;
	
	private String mUrl;

	public LocalidadeRequester(Context context, LocalidadeReceiver callback, String url) {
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
            // If execute throws, the status is never set, and the failure callback gets 0.
            mRequestStatusCode = response.getStatusCode();
            if (mRequestStatusCode == HttpURLConnection.HTTP_OK) {
                return response.getResponseString();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            // Runs on both the success and exception paths. On success, the return value has
            // already been read.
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
		// A null result covers both an IOException and any status other than 200, such as 500.
		if (result == null) {
			mCallback.localidadeRequestFailed(mRequestStatusCode);
		} else {
			mCallback.localidadeRequestSucceeded(result);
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
