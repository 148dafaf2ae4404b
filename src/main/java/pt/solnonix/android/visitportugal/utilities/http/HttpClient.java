package pt.solnonix.android.visitportugal.utilities.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network helpers for the requesters' callers.
 */
public class HttpClient {

	private HttpClient() {
	}

	/**
	 * True when the device's active network is connected, so a request can be tried.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
