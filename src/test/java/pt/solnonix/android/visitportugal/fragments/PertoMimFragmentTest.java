/*
 * Tests the near me screen by opening it from the menu, giving a location fix through AppDriver,
 * and reading place titles off each row of the list or grid. titles and assertOrder are shared by
 * every test. assertOrder keeps only the expected names and checks their relative order, so other
 * places may sit between them. choose sets the category spinner and open clicks a row. Several
 * tests switch the network off after an online load and check the places that come from the
 * database.
 */
package pt.solnonix.android.visitportugal.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pt.solnonix.android.visitportugal.AppDriver;
import pt.solnonix.android.visitportugal.R;
import pt.solnonix.android.visitportugal.activities.MainActivity;
import pt.solnonix.android.visitportugal.activities.PertoMimDetailActivity;

/**
 * Near me from the slide menu: the places within 50 km of the device's fix, nearest first, by
 * category, and from the database with no network.
 */
@RunWith(RobolectricTestRunner.class)
public class PertoMimFragmentTest {

	/**
	 * Each pair is latitude then longitude in degrees, passed to giveFix in that order.
	 */
	private static final double[] BELEM = {38.70, -9.20};
	private static final double[] PORTO = {41.15, -8.61};

	@Test
	public void listsThePlacesNearEachFixNearestFirst() {
		MainActivity main = AppDriver.start();
		AppDriver.openMenu(main, R.string.near);
		// The fix is given after the screen has opened.
		AppDriver.giveFix(BELEM[0], BELEM[1]);

		List<String> nearBelem = titles(main);
		assertOrder(nearBelem, "Mosteiro dos Jerónimos", "Torre de Belém", "Museu Nacional do Azulejo",
				"Palácio Nacional da Pena", "Praia do Guincho");
		assertFalse(nearBelem.contains("Torre dos Clérigos"));
		// findText searches the list's views for the exact distance label.
		assertNotNull(AppDriver.findText(main.findViewById(R.id.perto_mim_list), "635 m"));

		// the next time near me opens, the location service gives it the next fix
		AppDriver.openMenu(main, R.string.home);
		AppDriver.openMenu(main, R.string.near);
		AppDriver.giveFix(PORTO[0], PORTO[1]);

		// The Porto list must hold Porto's places and none from Belém.
		List<String> nearPorto = titles(main);
		assertOrder(nearPorto, "Mercado do Bolhão", "Torre dos Clérigos", "Mosteiro da Serra do Pilar",
				"Museu de Serralves", "Praia de Matosinhos");
		assertFalse(nearPorto.contains("Torre de Belém"));
	}

	@Test
	public void aPlaceOpensItsDetail() {
		MainActivity main = AppDriver.start();
		AppDriver.openMenu(main, R.string.near);
		AppDriver.giveFix(PORTO[0], PORTO[1]);

		PertoMimDetailActivity detail = open(main, "Torre dos Clérigos");

		// The detail receives the place id as a string extra.
		assertEquals("1006", detail.getIntent().getStringExtra("id"));
		assertNotNull(AppDriver.findText(detail.getWindow().getDecorView(), "Torre dos Clérigos"));
	}

	@Test
	public void categoriesFilterOnlineAndFromTheDatabase() {
		MainActivity main = AppDriver.start();
		AppDriver.openMenu(main, R.string.near);
		AppDriver.giveFix(PORTO[0], PORTO[1]);

		// events, routes and suggestions are not offered
		List<String> categories = new ArrayList<String>();
		// Entries are read through toString, the same text that choose matches.
		Adapter entries = ((Spinner) main.findViewById(R.id.perto_mim_spinner)).getAdapter();
		for (int i = 0; i < entries.getCount(); i++) {
			categories.add(entries.getItem(i).toString());
		}
		assertTrue(categories.containsAll(Arrays.asList("Museums", "Monuments")));
		assertFalse(categories.contains("Events") || categories.contains("Routes") || categories.contains("Suggestions"));

		choose(main, "Monuments");
		List<String> monuments = titles(main);
		assertOrder(monuments, "Torre dos Clérigos", "Mosteiro da Serra do Pilar");
		// Filtering by Monuments drops the market that led the unfiltered list.
		assertFalse(monuments.contains("Mercado do Bolhão"));

		// with no network, the places stored so far, nearest the fix first
		AppDriver.setNetwork(false);
		// Offline, Museums must list Serralves before the Lisbon museum, which is farther from the
		// Porto fix.
		choose(main, "Museums");
		List<String> museums = titles(main);
		assertOrder(museums, "Museu de Serralves", "Museu Nacional do Azulejo");
		assertFalse(museums.contains("Torre dos Clérigos"));
	}

	@Test
	public void opensWithNoNetworkFromTheDatabase() {
		MainActivity main = AppDriver.start();
		AppDriver.openMenu(main, R.string.near);
		AppDriver.giveFix(PORTO[0], PORTO[1]);

		AppDriver.setNetwork(false);
		// A new start with the network off; the earlier online run is what left places stored.
		main = AppDriver.start();
		AppDriver.openMenu(main, R.string.near);

		// no fix yet: the distances count from the default place, in Lisbon
		assertOrder(titles(main), "Museu Nacional do Azulejo", "Torre de Belém", "Torre dos Clérigos");
		choose(main, "Monuments");
		// Filtering offline keeps the same distance order, with only monuments left.
		assertOrder(titles(main), "Torre de Belém", "Torre dos Clérigos");
	}

	@Test
	public void noPlaceWithin50KmSaysSo() {
		MainActivity main = AppDriver.start();
		AppDriver.openMenu(main, R.string.near);
		// At this fix no place lies within the radius, so noResults is shown with its text.
		AppDriver.giveFix(37.02, -7.93);

		TextView noResults = (TextView) main.findViewById(R.id.noResults);
		assertTrue(noResults.isShown());
		assertEquals(main.getString(R.string.noResults), noResults.getText().toString());
		// titles returns an empty list, and it also copes with a null adapter.
		assertTrue(titles(main).isEmpty());
	}

	@Test
	@Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
	public void onATabletAGridOnlineAndOffline() {
		MainActivity main = AppDriver.start();
		AppDriver.openMenu(main, R.string.near);
		AppDriver.giveFix(PORTO[0], PORTO[1]);

		// On a tablet, the same id is a GridView.
		assertTrue(main.findViewById(R.id.perto_mim_list) instanceof GridView);
		assertOrder(titles(main), "Mercado do Bolhão", "Torre dos Clérigos", "Museu de Serralves");
		// Opening a grid cell passes that place's id, as on the phone.
		assertEquals("1008", open(main, "Mercado do Bolhão").getIntent().getStringExtra("id"));

		AppDriver.setNetwork(false);
		choose(main, "Monuments");
		// With the network off, monuments far from the fix, such as Torre de Belém, come last.
		assertOrder(titles(main), "Torre dos Clérigos", "Mosteiro da Serra do Pilar", "Torre de Belém");
	}

	/** The names on the rows of the list (phone) or grid (tablet), top to bottom. */
	private static List<String> titles(Activity main) {
		AbsListView list = (AbsListView) main.findViewById(R.id.perto_mim_list);
		List<String> titles = new ArrayList<String>();
		// The null check on the adapter stops the loop before any data is set; getView with no
		// recycled view builds every row, not only the ones on screen.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			titles.add(((TextView) row.findViewById(R.id.perto_mim_title)).getText().toString());
		}
		return titles;
	}

	/** These places are all listed, in this order (others that the server holds may come between). */
	private static void assertOrder(List<String> titles, String... expected) {
		// retainAll on a copy keeps only the expected names, in list order. For example, titles
		// [A, X, B] with expected (A, B) gives [A, B] and passes, while [B, A] fails, and so does
		// a name that is missing or listed twice.
		List<String> listed = new ArrayList<String>(titles);
		listed.retainAll(Arrays.asList(expected));
		assertEquals(Arrays.asList(expected), listed);
	}

	private static void choose(Activity main, String category) {
		Spinner spinner = (Spinner) main.findViewById(R.id.perto_mim_spinner);
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			if (category.equals(spinner.getAdapter().getItem(i).toString())) {
				// The selection is made without animation, then settle waits for the filtered list
				// before it is read.
				spinner.setSelection(i, false);
				AppDriver.settle();
				return;
			}
		}
		// A category the spinner does not offer fails the test.
		throw new AssertionError("no category " + category);
	}

	private static PertoMimDetailActivity open(MainActivity main, String title) {
		AbsListView list = (AbsListView) main.findViewById(R.id.perto_mim_list);
		// The index comes from titles, which follows the adapter order, and it is passed as both
		// the position and the id of the click.
		int row = titles(main).indexOf(title);
		list.performItemClick(list.getChildAt(row), row, row);
		return AppDriver.startNext(main, PertoMimDetailActivity.class);
	}
}
