/*
 * Checks login state with an HTTP GET in the background and passes the outcome to a
 * UserIsLoggedReceiver. Only a 200 response yields a body. onPostExecute sends that body to
 * userIsLoggedRequestSucceeded together with the status code. A null result, from another status
 * or an IOException, goes to userIsLoggedRequestFailed with the code saved in mRequestStatusCode.
 */
package pt.solnonix.android.visitportugal.requesters;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;

import pt.solnonix.android.visitportugal.interfaces.UserIsLoggedReceiver;
import pt.solnonix.android.visitportugal.utilities.http.HttpRequest;
import pt.solnonix.android.visitportugal.utilities.http.HttpResponse;

/**
 * Class with the async request to verify if the user is logged or not
 *
 */
public class UserIsLoggedRequester extends AsyncTask<Void, Void, String> {

	private UserIsLoggedReceiver mCallback;
	private Context mContext;
	private int mRequestStatusCode;
	private String mUrl;
	
	public UserIsLoggedRequester(Context context, UserIsLoggedReceiver callback, String url) {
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
			
			// The literal 200 equals HTTP_OK. Any other code returns null, and the finally block
			// still disconnects.
			if (mRequestStatusCode != 200) {
            	return null;
            }
			
			responseString = response.getResponseString();
		} catch (IOException e) {
			// If execute threw, the status code stays 0 and response stays null, so nothing is
			// disconnected.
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
		
		if (result == null) {
			mCallback.userIsLoggedRequestFailed(mRequestStatusCode);
		} else {
			mCallback.userIsLoggedRequestSucceeded(mRequestStatusCode, result);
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
