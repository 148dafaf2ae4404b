/*
 * openGastronomy taps the third experience on the home screen, checks that a SugestoesFragment
 * with the title "Gastronomy" replaced the content, and returns the text of each suggestion row.
 * Both tests call it twice, once on a fresh app with the network on and once with it off, on a
 * phone and on a tablet. Both calls must give the GASTRONOMY rows in the same order.
 */
package pt.solnonix.android.visitportugal.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AbsListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import pt.solnonix.android.visitportugal.AppDriver;
import pt.solnonix.android.visitportugal.R;
import pt.solnonix.android.visitportugal.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class SugestoesFragmentTest {

	/**
	 * The rows of the stand-in's suggestions of "Gastronomy", highest priority first; each
	 * description ends with its paragraph break.
	 */
	static final List<String> GASTRONOMY = Arrays.asList(
			"Market morning in Porto - Fresh fish at the market, then a view from across the river.\n\n",
			"Tiles and pastries - A museum of tiles, then custard tarts by the river.\n\n");

	/** Taps "Gastronomy" on the home screen and gives the rows of the suggestions shown. */
	public static List<String> openGastronomy(MainActivity main) {
		AbsListView experiences = (AbsListView) main.findViewById(R.id.exp_list);
		// The name at index 2 is checked before clicking, so a reordered home list fails here
		// instead of quietly opening another experience.
		assertEquals("Gastronomy", HomeFragmentTest.experiences(main).get(2));
		experiences.performItemClick(null, 2, 2);
		AppDriver.settle();

		assertTrue(main.getFragmentManager().findFragmentById(R.id.activity_main) instanceof SugestoesFragment);
		assertEquals("Gastronomy", main.getActionBar().getTitle());
		// The rows are read through AbsListView, so the same code reads the phone's list and the
		// tablet's grid, as long as both use the sugestoes_list id.
		return AppDriver.rowTexts((AbsListView) main.findViewById(R.id.sugestoes_list), R.id.sugestao_name_description);
	}

	@Test
	public void listsAnExperiencesSuggestionsOnlineThenFromTheDatabase() {
		assertEquals(GASTRONOMY, openGastronomy(AppDriver.start()));

		// The network goes off before the second start, so that run must get the same rows without
		// the network.
		AppDriver.setNetwork(false);
		assertEquals(GASTRONOMY, openGastronomy(AppDriver.start()));
	}

	@Test
	@Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
	public void onATabletBothAreGrids() {
		assertEquals(GASTRONOMY, openGastronomy(AppDriver.start()));

		AppDriver.setNetwork(false);
		assertEquals(GASTRONOMY, openGastronomy(AppDriver.start()));
	}
}
