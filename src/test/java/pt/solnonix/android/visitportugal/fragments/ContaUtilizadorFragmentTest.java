/*
 * Drives the account screen on a phone and on a tablet. A test logs in with a name made unique by
 * System.nanoTime, then resumes the main activity before reading its account list. It checks the
 * token and user kept in the preffs shared preferences, and whether the list offers Log in or Log
 * out. Account entry 0 opens the login page while logged out and LogoutActivity while logged in.
 * The last test checks that the login web page stays open when the form comes back without a name.
 */
package pt.solnonix.android.visitportugal.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pt.solnonix.android.visitportugal.AppDriver;
import pt.solnonix.android.visitportugal.R;
import pt.solnonix.android.visitportugal.activities.LogoutActivity;
import pt.solnonix.android.visitportugal.activities.MainActivity;
import pt.solnonix.android.visitportugal.activities.MeusComentariosActivity;
import pt.solnonix.android.visitportugal.activities.WebViewLoginActivity;

@RunWith(RobolectricTestRunner.class)
public class ContaUtilizadorFragmentTest {

	@Test
	public void logsInThenOutOnPhone() {
		MainActivity main = AppDriver.start();
		// nanoTime makes each account name unique, so repeated runs do not reuse an account.
		String name = "account" + System.nanoTime();
		AppDriver.logIn(main, name);
		// The activity is resumed before the account list is read, so the list shows the logged-in
		// state.
		AppDriver.resume(main);

		SharedPreferences preffs = main.getSharedPreferences("preffs", 0);
		String token = preffs.getString("token", "");
		assertFalse(token.isEmpty());
		assertEquals(name, preffs.getString("user", ""));
		assertNotNull(AppDriver.findText(main.findViewById(R.id.contaUserList), "Log out"));

		// the token reaches the user's comments, and the server takes it (a refusal would clear it)
		AppDriver.requests();
		AppDriver.openAccountEntry(main, 3);
		AppDriver.startNext(main, MeusComentariosActivity.class);
		assertTrue(AppDriver.requests().toString().contains("/api-pesquisa/comments/" + token + "/"));
		assertEquals(token, preffs.getString("token", ""));

		AppDriver.openAccountEntry(main, 0);
		AppDriver.startNext(main, LogoutActivity.class);
		AppDriver.resume(main);
		// After logout both values are empty strings rather than missing keys: the default given
		// is null, so a removed key would fail these checks.
		assertEquals("", preffs.getString("token", null));
		assertEquals("", preffs.getString("user", null));
		assertNotNull(AppDriver.findText(main.findViewById(R.id.contaUserList), "Log in"));
	}

	@Test
	@Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
	public void logsInThenOutOnTablet() {
		MainActivity main = AppDriver.start();
		AppDriver.logIn(main, "tablet" + System.nanoTime());
		AppDriver.resume(main);
		assertNotNull(AppDriver.findText(main.findViewById(R.id.contaUserGrid), "Log out"));

		AppDriver.openAccountEntry(main, 0);
		AppDriver.startNext(main, LogoutActivity.class);
		AppDriver.resume(main);
		assertEquals("", main.getSharedPreferences("preffs", 0).getString("token", null));
		assertNotNull(AppDriver.findText(main.findViewById(R.id.contaUserGrid), "Log in"));
	}

	@Test
	public void loginPageStaysUntilTheSignInSucceeds() {
		MainActivity main = AppDriver.start();
		AppDriver.openAccountEntry(main, 0);
		WebViewLoginActivity login = AppDriver.startNext(main, WebViewLoginActivity.class);
		WebView webView = (WebView) login.findViewById(R.id.login_webview);
		String page = login.getIntent().getDataString();
		// The login page is the mobile_login address under the English path, the language in use
		// at start.
		assertEquals(main.getString(R.string.urlVisit) + "en/api-pesquisa/mobile_login", page);
		assertEquals(page, shadowOf(webView).getLastLoadedUrl());

		// the form sent without a name comes back to the login page
		assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, page + "?name="));
		// The shouldOverrideUrlLoading check above returned false, so the WebView keeps loading
		// the page itself; the activity must not be finishing and no token may be stored.
		assertFalse(login.isFinishing());
		assertEquals("", main.getSharedPreferences("preffs", 0).getString("token", ""));
	}
}
