package pt.solnonix.android.visitportugal.utilities.http;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import pt.solnonix.android.visitportugal.classes.NetworkConnection;

/**
 * The network check that decides between a request and the offline database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpClientTest {

    @Test
    public void followsTheActiveNetworkUnderBothNames() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        assertTrue(HttpClient.isNetworkAvailable(context));
        assertTrue(NetworkConnection.isNetworkConnected(context));

        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        assertFalse(HttpClient.isNetworkAvailable(context));

        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(HttpClient.isNetworkAvailable(context));
        assertFalse(NetworkConnection.isNetworkConnected(context));
    }
}
