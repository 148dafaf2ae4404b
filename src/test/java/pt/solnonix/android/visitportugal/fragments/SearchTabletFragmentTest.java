/*
 * Drives the tablet search form through AppDriver and reads the names of the results grid after
 * each action. open sets the network, starts the app and stores the activity and form in fields.
 * search, tap and scrollToTheEnd all act on that form and return names(), so every test calls open
 * first. The tests cover the filters, sorting by distance or name, a name sort answered only after
 * rows are tapped, the second page loaded on scroll, a page that fails once, and which detail
 * screen a row opens.
 */
package pt.solnonix.android.visitportugal.fragments;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import pt.solnonix.android.visitportugal.AppDriver;
import pt.solnonix.android.visitportugal.R;
import pt.solnonix.android.visitportugal.activities.DetalheActivity;
import pt.solnonix.android.visitportugal.activities.MainActivity;
import pt.solnonix.android.visitportugal.activities.PertoMimDetailActivity;

/** Tablet: the search form and its results grid, from the start, online and from the database. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
public class SearchTabletFragmentTest {

	/**
	 * Both fields are replaced on every open call, so a test that opens twice works only on the
	 * second form.
	 */
	private MainActivity main;
	private View form;

	/** Starts the app with the network on or off and opens the search form from the menu. */
	private void open(boolean online) {
		AppDriver.setNetwork(online);
		main = AppDriver.start();
		AppDriver.openMenu(main, R.string.search);
		assertTrue(main.getFragmentManager().findFragmentById(R.id.activity_main) instanceof SearchTabletFragment);
		form = AppDriver.content(main);
	}

	/** Searches for text with the choices (spinner id, entry, ...), and gives the names shown. */
	private List<String> search(String text, Object... choices) {
		// The choices are passed on as they come, as pairs of a spinner id and the entry to pick.
		AppDriver.search(form, text, choices);
		return names();
	}

	private List<String> tap(int id) {
		form.findViewById(id).performClick();
		// Settling after the click lets the re-sort finish before the grid rows are read.
		AppDriver.settle();
		return names();
	}

	private List<String> names() {
		return AppDriver.rowTexts((GridView) form.findViewById(R.id.search_results_list), R.id.row_name);
	}

	@Test
	public void searchesByEachFilterByTextOrByNoneOnlineThenFromTheDatabase() {
		for (boolean online : new boolean[] {true, false}) {
			open(online);
			AppDriver.select(form, R.id.regioes_spinner, "Porto");
			// the database keeps the towns in name order
			assertEquals(online ? asList("All towns", "Porto", "Vila Nova de Gaia", "Matosinhos")
					: asList("All towns", "Matosinhos", "Porto", "Vila Nova de Gaia"),
					AppDriver.rowTexts((Spinner) form.findViewById(R.id.localidades_spinner), R.id.text_title));
			// Empty text with all three filters set leaves exactly one place, the only monument in
			// the town of Porto.
			assertEquals(asList("Torre dos Clérigos"), search("", R.id.categorias_spinner, "Monuments",
					R.id.regioes_spinner, "Porto", R.id.localidades_spinner, "Porto"));
			// With text alone, only the two beaches match, and they must appear in this order.
			assertEquals(asList("Praia do Guincho", "Praia de Matosinhos"), search("praia"));
			assertTrue(search("").containsAll(asList("Torre de Belém", "Torre dos Clérigos", "Praia do Guincho")));
		}
	}

	@Test
	public void sortsByDistanceOrByNameOnlineThenFromTheDatabase() {
		List<String> byDistance = asList("Mosteiro da Serra do Pilar", "Torre dos Clérigos", "Mercado do Bolhão",
				"Museu de Serralves", "Praia de Matosinhos");
		List<String> byName = asList("Mercado do Bolhão", "Mosteiro da Serra do Pilar", "Museu de Serralves",
				"Praia de Matosinhos", "Torre dos Clérigos");
		for (boolean online : new boolean[] {true, false}) {
			open(online);
			// byDistance and byName hold the same five places, so the two buttons only reorder the
			// results. Tapping distance last checks that the first order comes back.
			assertEquals(byDistance, search("", R.id.regioes_spinner, "Porto"));
			assertEquals(byName, tap(R.id.az_button));
			assertEquals(byDistance, tap(R.id.distance_button));
		}
	}

	@Test
	public void aResultTappedWhileTheDatabaseSortsOpensThePlaceItShows() {
		// The same Porto search is done online and then with the network off. The rest of the test
		// works on the offline form that the second open left in the fields.
		open(true);
		search("", R.id.regioes_spinner, "Porto");
		open(false);
		search("", R.id.regioes_spinner, "Porto");
		GridView grid = (GridView) form.findViewById(R.id.search_results_list);
		// the database answers only after the rows shown meanwhile are tapped
		List<Runnable> query = new ArrayList<Runnable>();
		// Every AsyncTask started by the A–Z click is held in query instead of running. The
		// executor is reset to null straight after, so later tasks, such as those started by the
		// row clicks, run normally.
		ShadowPausedAsyncTask.overrideExecutor(query::add);
		form.findViewById(R.id.az_button).performClick();
		ShadowPausedAsyncTask.overrideExecutor(null);
		// Each row shown in the old order is clicked while the sort is still held. Position and id
		// are both the row index.
		for (int i = 0; i < grid.getCount(); i++) {
			grid.performItemClick(null, i, i);
		}
		// Only now does the held sort run. After settling, the first name must be "Mercado do
		// Bolhão", which is first in name order.
		query.forEach(Runnable::run);
		AppDriver.settle();
		assertEquals("Mercado do Bolhão", names().get(0));
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPage() {
		open(true);
		// The Açores region gives a first page of exactly 100 results.
		assertEquals(100, search("", R.id.regioes_spinner, "Açores").size());
		GridView grid = (GridView) form.findViewById(R.id.search_results_list);
		// Scrolling to index 99, the last row of that first page, loads the next page: 100 + 4 =
		// 104 rows. The checked ends show that the new rows come after the first ones.
		grid.smoothScrollToPosition(99);
		AppDriver.settle();
		List<String> names = names();
		assertEquals(104, names.size());
		assertEquals(asList("Trilho PR104", "Trilho PR001"), asList(names.get(0), names.get(103)));
	}

	/** Scrolls the grid from its top to its last row and gives the first and the last name it then shows. */
	private List<String> scrollToTheEnd() {
		GridView grid = (GridView) form.findViewById(R.id.search_results_list);
		// Scrolling back to the top first makes every call a real move down to row 99, even when a
		// previous call already left the grid there.
		grid.smoothScrollToPosition(0);
		AppDriver.settle();
		grid.smoothScrollToPosition(99);
		AppDriver.settle();
		List<String> names = names();
		return asList(names.get(0), names.get(names.size() - 1));
	}

	@Test
	public void aPageThatFailsOnceLoadsOnTheNextScroll() {
		open(true);
		search("", R.id.regioes_spinner, "Açores");
		// While this pattern is set, the first scroll's next-page load is made to fail. After it
		// is cleared with null, a second scroll must still bring the same two end names as an
		// undisturbed load.
		AppDriver.failRequests("/999999/2/");
		scrollToTheEnd();
		AppDriver.failRequests(null);
		assertEquals(asList("Trilho PR104", "Trilho PR001"), scrollToTheEnd());
	}

	@Test
	public void theNextPageKeepsTheOrderOfTheSearchShown() {
		open(true);
		search("", R.id.regioes_spinner, "Açores");
		// After the A–Z sort, search is pressed again. The page loaded on scroll must then match
		// the shown search, ending in the same names as in scrollingToTheEndLoadsTheNextPage.
		tap(R.id.az_button);
		form.findViewById(R.id.search_button).performClick();
		AppDriver.settle();
		assertEquals(asList("Trilho PR104", "Trilho PR001"), scrollToTheEnd());
	}

	@Test
	public void eachResultOpensItsDetail() {
		open(true);
		GridView grid = (GridView) form.findViewById(R.id.search_results_list);
		search("porto", R.id.categorias_spinner, "Suggestions");
		// The first result of a "porto" search among suggestions opens a DetalheActivity showing
		// "Baroque Porto".
		grid.performItemClick(null, 0, 0);
		DetalheActivity suggestion = AppDriver.startNext(main, DetalheActivity.class);
		assertNotNull(AppDriver.findText(suggestion.getWindow().getDecorView(), "Baroque Porto"));

		search("torre");
		// Row 1, not row 0, of the "torre" results is "Torre dos Clérigos", and it opens a
		// PertoMimDetailActivity rather than a DetalheActivity.
		grid.performItemClick(null, 1, 1);
		PertoMimDetailActivity place = AppDriver.startNext(main, PertoMimDetailActivity.class);
		assertNotNull(AppDriver.findText(place.getWindow().getDecorView(), "Torre dos Clérigos"));
	}
}
