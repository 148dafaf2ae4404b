/*
 * Checks the home screen's experience list under Robolectric. Each test starts the main activity
 * through AppDriver and reads the experience titles off the list rows. Those titles are compared
 * with a fixed order, first online and then with the network switched off. Two more tests cover an
 * offline start with nothing stored and a server that cannot be reached. In every test, setNetwork
 * or the proxy properties are set before start, so the screen built by that start sees the chosen
 * state.
 */
package pt.solnonix.android.visitportugal.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import pt.solnonix.android.visitportugal.AppDriver;
import pt.solnonix.android.visitportugal.R;
import pt.solnonix.android.visitportugal.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

	/** The stand-in's experiences by weight; the database gives them back by name. */
	static final List<String> EXPERIENCES = Arrays.asList("Culture and heritage", "Sun and sea", "Gastronomy");

	/**
	 * Reads the text_title view of each row of exp_list, in row order, so comparing with
	 * EXPERIENCES checks the order as well as the names.
	 */
	static List<String> experiences(MainActivity main) {
		return AppDriver.rowTexts((AdapterView<?>) main.findViewById(R.id.exp_list), R.id.text_title);
	}

	@Test
	public void listsTheExperiencesByWeightOnlineThenFromTheDatabase() {
		assertEquals(EXPERIENCES, experiences(AppDriver.start()));

		// From here the second start runs with no network, and the same three names in the same
		// order are expected.
		AppDriver.setNetwork(false);
		assertEquals(EXPERIENCES, experiences(AppDriver.start()));
	}

	@Test
	public void offlineWithNothingStoredSaysSo() {
		// No online start comes first in this test, so nothing has been kept and the noResults
		// view must be shown with its message.
		AppDriver.setNetwork(false);
		TextView noResults = (TextView) AppDriver.start().findViewById(R.id.noResults);

		assertTrue(noResults.isShown());
		assertEquals("No results found.", noResults.getText().toString());
	}

	@Test
	public void anUnreachableServerGetsTheGenericError() throws IOException {
		// Port 0 lets the system pick a free port; closing the socket right away leaves a port
		// with nothing listening, so connections to it are refused.
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		// every request, localhost's too, goes through a proxy that is not there
		String proxyPort = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", String.valueOf(closedPort));
		// An empty nonProxyHosts removes Java's default exemption for local hosts.
		System.setProperty("http.nonProxyHosts", "");
		// The finally block restores the properties even if start throws, so later tests in the
		// same JVM are not routed to the dead port.
		try {
			AppDriver.start();
		} finally {
			System.setProperty("http.proxyPort", proxyPort);
			System.clearProperty("http.nonProxyHosts");
		}

		// The dialog is read after the properties are restored; it is the latest one raised during
		// the failed start.
		assertEquals("Something went wrong. Please try again later.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
