/*
 * Checks what a place's "add to my contents" menu action reports in its dialog or toast. It covers
 * a fresh user adding places and repeating one, and an attempt with no login, with no network, and
 * with a session the server refuses. Each test drives the app through AppDriver from a fresh
 * launch.
 */
package pt.solnonix.android.visitportugal.activities;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import pt.solnonix.android.visitportugal.AppDriver;
import pt.solnonix.android.visitportugal.R;

/** "Add to my contents" on a place's detail (PertoMimDetailActivity), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AddToMyContentsTest {

	/**
	 * Reads the message of the newest alert dialog, which is where each add reports its outcome.
	 */
	private static String answer() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return ((TextView) dialog.findViewById(R.id.description)).getText().toString();
	}

	@Test
	public void addsPlacesAndSaysWhenOneIsAlreadyThere() {
		MainActivity main = AppDriver.start();
		// The name is new on each run, so the first add of each place meets an empty saved list
		// even though the server keeps earlier runs' data.
		AppDriver.logIn(main, "adder" + System.nanoTime());

		AppDriver.addToMyContents(main, "Guincho");
		assertEquals(main.getString(R.string.poi_adicionado_to_conteudos), answer());
		AppDriver.addToMyContents(main, "Serralves");
		assertEquals(main.getString(R.string.poi_adicionado_to_conteudos), answer());
		// The second add of the same place is answered with the "already exists" message, not a
		// second success.
		AppDriver.addToMyContents(main, "Guincho");
		assertEquals(main.getString(R.string.pois_ja_existe), answer());
	}

	@Test
	public void asksForNetworkAndLogin_andARefusedAddSignsOut() {
		MainActivity main = AppDriver.start();
		// No login has happened since start(), so the add stops at the login prompt.
		AppDriver.addToMyContents(main, "Guincho");
		assertEquals(main.getString(R.string.please_login), answer());

		// With no active network info, the connectivity check fails before any login check is
		// reached.
		AppDriver.setNetwork(false);
		AppDriver.addToMyContents(main, "Guincho");
		assertEquals(main.getString(R.string.noConnectionFoundNotification), answer());

		// a token the server no longer knows: the add fails and the app forgets the session
		AppDriver.setNetwork(true);
		main.getSharedPreferences("preffs", 0).edit().putString("token", "expired").commit();
		AppDriver.addToMyContents(main, "Guincho");
		assertEquals(main.getString(R.string.erro_adicionar_poi_to_conteudos), ShadowToast.getTextOfLatestToast());
		// The token is left as an empty string, not removed; a removed key would read back as the
		// null default.
		assertEquals("", main.getSharedPreferences("preffs", 0).getString("token", null));
	}
}
