package pt.solnonix.android.visitportugal.classes;

import android.content.Context;

import pt.solnonix.android.visitportugal.utilities.http.HttpClient;

/**
 * The screens' name for the network check; HttpClient does the work.
 */
public class NetworkConnection {

    private NetworkConnection() {
    }

    public static boolean isNetworkConnected(Context context) {
        return HttpClient.isNetworkAvailable(context);
    }
}
