/*
 * open() sets the network, starts the app and opens the search form from the menu, and it must run
 * before search(), which fills the form through AppDriver.search and takes the SearchListActivity
 * that follows. Results are read as the row_name texts of the list, in order. The looping tests
 * run the same checks first online and then offline, and the offline pass relies on what the
 * online pass stored. The no-results test loops offline first, while nothing has been stored.
 */
package pt.solnonix.android.visitportugal.activities;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import pt.solnonix.android.visitportugal.AppDriver;
import pt.solnonix.android.visitportugal.R;

/** Phone: the results of a search made from the start, online and from the database. */
@RunWith(RobolectricTestRunner.class)
public class SearchListActivityTest {

	/**
	 * These are the five Porto places in distance order and in name order; the tests compare whole
	 * lists, so the order matters.
	 */
	private static final List<String> PORTO_BY_DISTANCE = asList("Mosteiro da Serra do Pilar", "Torre dos Clérigos",
			"Mercado do Bolhão", "Museu de Serralves", "Praia de Matosinhos");
	private static final List<String> PORTO_BY_NAME = asList("Mercado do Bolhão", "Mosteiro da Serra do Pilar",
			"Museu de Serralves", "Praia de Matosinhos", "Torre dos Clérigos");

	/**
	 * Set by open() and read by search(), so each pass must call open() first.
	 */
	private MainActivity main;

	/** Starts the app with the network on or off and opens the search form from the menu. */
	private void open(boolean online) {
		AppDriver.setNetwork(online);
		main = AppDriver.start();
		AppDriver.openMenu(main, R.string.search);
	}

	/** Searches for text with the choices (spinner id, entry, ...) from the form, and opens the results. */
	private SearchListActivity search(String text, Object... choices) {
		// The choices alternate a spinner id and the entry text to pick, for example
		// R.id.regioes_spinner then "Porto".
		AppDriver.search(AppDriver.content(main), text, choices);
		return AppDriver.startNext(main, SearchListActivity.class);
	}

	private static List<String> names(SearchListActivity results) {
		return AppDriver.rowTexts((ListView) results.findViewById(R.id.search_results_list), R.id.row_name);
	}

	private static void tap(SearchListActivity results, int id) {
		results.findViewById(id).performClick();
		// Settles after the tap so the re-sorted list is in place before it is read.
		AppDriver.settle();
	}

	@Test
	public void searchesByEachFilterByTextOrByNoneOnlineThenFromTheDatabase() {
		for (boolean online : new boolean[] {true, false}) {
			open(online);
			assertEquals(asList("Torre dos Clérigos"), names(search("", R.id.categorias_spinner, "Monuments",
					R.id.regioes_spinner, "Porto", R.id.localidades_spinner, "Porto")));
			assertEquals(asList("Praia do Guincho", "Praia de Matosinhos"), names(search("praia")));
			// An empty text with no filter must return at least these three places; containsAll is
			// used because more may come back.
			assertTrue(names(search("")).containsAll(asList("Torre de Belém", "Torre dos Clérigos", "Praia do Guincho")));
		}
	}

	@Test
	public void sortsByDistanceOrByNameOnlineThenFromTheDatabase() {
		for (boolean online : new boolean[] {true, false}) {
			open(online);
			SearchListActivity results = search("", R.id.regioes_spinner, "Porto");
			assertEquals(PORTO_BY_DISTANCE, names(results));
			tap(results, R.id.az_button);
			assertEquals(PORTO_BY_NAME, names(results));
			tap(results, R.id.distance_button);
			assertEquals(PORTO_BY_DISTANCE, names(results));
		}
	}

	@Test
	public void sortsFromTheDatabaseWhenTheNetworkIsLostAfterAnOnlineSearch() {
		open(true);
		SearchListActivity results = search("", R.id.regioes_spinner, "Porto");
		AppDriver.setNetwork(false);
		// The search was made online, but the sort by name after the network is lost must still
		// give the by-name order, read from the database.
		tap(results, R.id.az_button);
		assertEquals(PORTO_BY_NAME, names(results));
		AppDriver.setNetwork(true);
	}

	@Test
	public void loadMoreAddsTheNextPageInTheChosenOrder() {
		open(true);
		SearchListActivity results = search("", R.id.regioes_spinner, "Açores");
		// The Açores results run to 104 rows. By distance the first is Trilho PR104 and the last
		// Trilho PR001; by name it is the reverse.
		assertPagesRun(results, "Trilho PR104", "Trilho PR001");
		tap(results, R.id.az_button);
		assertPagesRun(results, "Trilho PR001", "Trilho PR104");
	}

	/** The first page of 100 starts at first; Load more adds the last page, which ends at last. */
	private static void assertPagesRun(SearchListActivity results, String first, String last) {
		ListView list = (ListView) results.findViewById(R.id.search_results_list);
		// The first page holds exactly 100 rows before Load more is pressed.
		assertEquals(100, names(results).size());
		assertEquals(first, names(results).get(0));
		// Scrolls to the last row so the Load more footer is laid out and can be found by its
		// text.
		list.setSelection(list.getCount() - 1);
		AppDriver.settle();
		AppDriver.findText(list, results.getString(R.string.loadMore)).performClick();
		AppDriver.settle();
		// After the last page there are 104 rows, so index 103 is the last one; the footer is gone
		// once nothing is left to load.
		assertEquals(104, names(results).size());
		assertEquals(last, names(results).get(103));
		assertEquals(0, list.getFooterViewsCount());
	}

	@Test
	public void suggestionsAreFoundWithoutALocationAndEachResultOpensItsDetail() {
		open(true);
		// Searching the Suggestions category for porto gives two suggestions. A suggestion row
		// opens DetalheActivity, while a place row below opens PertoMimDetailActivity.
		SearchListActivity results = search("porto", R.id.categorias_spinner, "Suggestions");
		assertEquals(asList("Baroque Porto", "Market morning in Porto"), names(results));
		ListView list = (ListView) results.findViewById(R.id.search_results_list);
		list.performItemClick(null, 0, 0);
		DetalheActivity suggestion = AppDriver.startNext(results, DetalheActivity.class);
		assertNotNull(AppDriver.findText(suggestion.getWindow().getDecorView(), "Baroque Porto"));

		results = search("torre");
		list = (ListView) results.findViewById(R.id.search_results_list);
		// Row 1 of the torre results is Torre dos Clérigos.
		list.performItemClick(null, 1, 1);
		PertoMimDetailActivity place = AppDriver.startNext(results, PertoMimDetailActivity.class);
		assertNotNull(AppDriver.findText(place.getWindow().getDecorView(), "Torre dos Clérigos"));
	}

	@Test
	public void saysSoWhenNothingIsFoundOnlineOrStored() {
		// with no network first, while nothing is stored
		for (boolean online : new boolean[] {false, true}) {
			open(online);
			// zzz matches nothing, so the noResults label must be shown with its text in both
			// passes.
			TextView noResults = (TextView) search("zzz").findViewById(R.id.noResults);
			assertTrue(noResults.isShown());
			assertEquals(noResults.getContext().getString(R.string.noResults), noResults.getText().toString());
		}
	}
}
