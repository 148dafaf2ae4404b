/*
 * Runs the phone search form twice, first with the network on and then off, starting the app
 * afresh each pass. Each pass checks that the category and town spinners hold known entries, then
 * picks the "Porto" region and checks the exact town list, whose order depends on the pass.
 */
package pt.solnonix.android.visitportugal.fragments;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.solnonix.android.visitportugal.AppDriver;
import pt.solnonix.android.visitportugal.R;
import pt.solnonix.android.visitportugal.activities.MainActivity;

/** Phone: the search form's lists, from the content server and then from the database. */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

	@Test
	public void listsComeFromTheServerThenFromTheDatabaseAndARegionNarrowsTheTowns() {
		// The online pass runs first, and each pass calls AppDriver.start again, so the offline
		// pass gets a new activity rather than reusing the first one's views.
		for (boolean online : new boolean[] {true, false}) {
			AppDriver.setNetwork(online);
			MainActivity main = AppDriver.start();
			AppDriver.openMenu(main, R.string.search);
			assertTrue(main.getFragmentManager().findFragmentById(R.id.activity_main) instanceof SearchFragment);
			View form = AppDriver.content(main);
			Spinner towns = (Spinner) form.findViewById(R.id.localidades_spinner);
			// containsAll only requires these entries to be present, so extra categories or towns
			// from either source do not fail the check.
			assertTrue(AppDriver.rowTexts((Spinner) form.findViewById(R.id.categorias_spinner), R.id.text_title)
					.containsAll(asList("All categories", "Monuments", "Suggestions")));
			assertTrue(AppDriver.rowTexts(towns, R.id.text_title).containsAll(asList("Sintra", "Matosinhos")));

			// After the region is chosen, "All towns" stays first, followed by exactly the
			// region's three towns, so towns from other regions such as "Sintra" must be gone.
			AppDriver.select(form, R.id.regioes_spinner, "Porto");
			// the database keeps the towns in name order
			assertEquals(online ? asList("All towns", "Porto", "Vila Nova de Gaia", "Matosinhos")
					: asList("All towns", "Matosinhos", "Porto", "Vila Nova de Gaia"), AppDriver.rowTexts(towns, R.id.text_title));
		}
	}
}
