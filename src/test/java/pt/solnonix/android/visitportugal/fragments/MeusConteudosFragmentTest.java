/*
 * Drives the my contents screen through AppDriver. A fresh user logs in, items are saved, and the
 * list or grid is reopened and checked online, offline, with nothing saved, with an expired token,
 * and on a tablet where items are deleted. openMyContents is the shared way in. The tests rely on
 * the token kept in the "preffs" preferences. They read it to call the trip-planner add URL
 * directly, and they overwrite it to force an expired session.
 */
package pt.solnonix.android.visitportugal.fragments;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import pt.solnonix.android.visitportugal.AppDriver;
import pt.solnonix.android.visitportugal.R;
import pt.solnonix.android.visitportugal.activities.ApagarConteudosActivity;
import pt.solnonix.android.visitportugal.activities.DetalheActivity;
import pt.solnonix.android.visitportugal.activities.MainActivity;
import pt.solnonix.android.visitportugal.activities.PertoMimDetailActivity;

/** My contents from the slide menu: the saved places and suggestions, online and from the database. */
@RunWith(RobolectricTestRunner.class)
public class MeusConteudosFragmentTest {

	/** Opens my contents afresh (from another screen, as the menu's fragment is kept). */
	public static AbsListView openMyContents(MainActivity main) {
		// Switching to home first means the next menu choice really changes screens, so the
		// contents are loaded again.
		AppDriver.openMenu(main, R.string.home);
		AppDriver.openMenu(main, R.string.contents);
		// The portrait_only flag picks the layout: true gives the phone list, false gives the
		// tablet grid.
		return (AbsListView) main.findViewById(main.getResources().getBoolean(R.bool.portrait_only)
				? R.id.meusConteudosList : R.id.meusConteudosGrid);
	}

	/**
	 * performItemClick needs the row's adapter position, so it is taken from the view found by its
	 * text rather than from its place in the list.
	 */
	private static void tap(AbsListView list, String name) {
		View row = AppDriver.row(list, name);
		list.performItemClick(row, list.getPositionForView(row), 0);
	}

	@Test
	public void listsSavedItemsOnlineAndOffline_eachOpeningItsDetail() throws Exception {
		MainActivity main = AppDriver.start();
		// The nanoTime suffix gives each run a new account, so nothing saved by an earlier run
		// shows up.
		AppDriver.logIn(main, "lister" + System.nanoTime());
		AppDriver.addToMyContents(main, "Guincho");
		// a suggestion, saved as the website would (the app adds only places)
		new URL(main.getString(R.string.urlVisit) + main.getString(R.string.language) + "/api-pesquisa/trip-planner/add/"
				+ main.getSharedPreferences("preffs", 0).getString("token", "") + "/2002").openStream().close();

		AbsListView list = openMyContents(main);
		// One place added through the app plus one suggestion added by URL gives two items.
		assertEquals(2, list.getAdapter().getCount());
		tap(list, "Praia do Guincho");
		assertEquals("Praia do Guincho", AppDriver.startNext(main, PertoMimDetailActivity.class)
				.getIntent().getStringExtra("name"));

		// Offline, only the set of titles is compared, not their order.
		AppDriver.setNetwork(false);
		list = openMyContents(main);
		assertEquals(new HashSet<String>(Arrays.asList("Praia do Guincho", "Baroque Porto")),
				new HashSet<String>(AppDriver.rowTexts(list, R.id.meus_conteudos_title)));
		// With no network, the delete button is hidden.
		assertEquals(View.GONE, main.findViewById(R.id.apagar_button).getVisibility());
		// The suggestion opens DetalheActivity with a "title" extra, while the place opened
		// PertoMimDetailActivity with a "name" extra.
		tap(list, "Baroque Porto");
		assertEquals("Baroque Porto", AppDriver.startNext(main, DetalheActivity.class)
				.getIntent().getStringExtra("title"));
	}

	@Test
	public void noSavedPlaces_andAnExpiredSession() {
		MainActivity main = AppDriver.start();
		AppDriver.logIn(main, "empty" + System.nanoTime());
		openMyContents(main);
		assertEquals(main.getString(R.string.noResults), ((TextView) main.findViewById(R.id.noResults)).getText());

		// commit writes synchronously, so the next opening already sends the bogus token.
		main.getSharedPreferences("preffs", 0).edit().putString("token", "expired").commit();
		openMyContents(main);
		TextView message = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.description);
		assertEquals(main.getString(R.string.aceder_favoritos), message.getText());
		// The rejected session leaves an empty string under "token" rather than removing the key;
		// the null default would be returned if the key were gone.
		assertEquals("", main.getSharedPreferences("preffs", 0).getString("token", null));
	}

	@Test
	@Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
	public void tabletGridListsAndDeletes() {
		MainActivity main = AppDriver.start();
		AppDriver.logIn(main, "tablet" + System.nanoTime());
		AppDriver.addToMyContents(main, "Guincho");
		AppDriver.addToMyContents(main, "Serralves");

		assertEquals(2, openMyContents(main).getAdapter().getCount());
		// On the tablet layout, the delete button starts ApagarConteudosActivity.
		main.findViewById(R.id.apagar_button).performClick();
		ApagarConteudosActivity delete = AppDriver.startNext(main, ApagarConteudosActivity.class);
		GridView choice = (GridView) delete.findViewById(R.id.apagarMeusConteudosGrid);
		// The back view inside the Guincho cell picks that item; the delete button and the
		// dialog's confirm then remove it.
		AppDriver.row(choice, "Praia do Guincho").findViewById(R.id.back).performClick();
		delete.findViewById(R.id.apagar_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirm).performClick();
		// Settling lets the deletion finish before the screen is reopened.
		AppDriver.settle();

		// Exactly one item must remain, as a one-element list.
		assertEquals(Arrays.asList("Museu de Serralves"), AppDriver.rowTexts(openMyContents(main), R.id.meus_conteudos_title));
	}
}
