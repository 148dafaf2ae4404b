/*
 * Fetches a URL with an HTTP GET on a background thread and reports the body or a failure status
 * to a BaseRequesterReceiver on the UI thread. doInBackground stores the status code in a field
 * that onPostExecute later reads. A null result is the failure signal. CancelRequest only sets a
 * flag: the request still runs to the end, but no callback fires.
 */
package pt.solnonix.android.visitportugal.requesters;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;

import pt.solnonix.android.visitportugal.interfaces.BaseRequesterReceiver;
import pt.solnonix.android.visitportugal.utilities.http.HttpRequest;
import pt.solnonix.android.visitportugal.utilities.http.HttpResponse;

public class BaseRequester extends AsyncTask<Void, Void, String> {

	private Context mContext;
	
	private BaseRequesterReceiver mCallback;
	
	private int mRequestStatusCode;
	
	/**
	 * Written by CancelRequest and read in onPostExecute; it does not stop the AsyncTask itself.
	 */
	private boolean task_canceled = false;
	
	private String mUrl;

	public BaseRequester(Context context, BaseRequesterReceiver callback, String url) {
		mContext    = context;
		mCallback   = callback;
		mUrl        = url;
	}
	
	public void CancelRequest(){
		task_canceled = true;
	}
	

	@Override
	protected String doInBackground(Void... params) {
        HttpResponse response = null;
        try {
            HttpRequest req = HttpRequest.get(mUrl);
            req.setHeader("X-VisitPortugal-API-Key", "YOUR_API_KEY");
            response = req.execute();
            // Kept in a field so onPostExecute can pass it to the failure callback. It stays 0
            // when execute throws before a status is read.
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
		// Skipping both callbacks here is the only effect that CancelRequest has.
		if(!task_canceled){
			if (result == null) {
				mCallback.baseRequestFailed(mRequestStatusCode);
			} else {
				mCallback.baseRequestSucceeded(result);
			}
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
