package pt.solnonix.android.visitportugal.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AbsListView;
import android.widget.Adapter;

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
import pt.solnonix.android.visitportugal.models.Sugestao;

@RunWith(RobolectricTestRunner.class)
public class SugestoesFragmentTest {

	/** The stand-in's suggestions of "Gastronomy", highest priority first. */
	static final List<String> GASTRONOMY = Arrays.asList("Market morning in Porto", "Tiles and pastries");

	/** Taps "Gastronomy" on the home screen and gives the names of the suggestions shown. */
	public static List<String> openGastronomy(MainActivity main) {
		AbsListView experiences = (AbsListView) main.findViewById(R.id.exp_list);
		assertEquals("Gastronomy", HomeFragmentTest.experiences(main).get(2));
		experiences.performItemClick(null, 2, 2);
		AppDriver.settle();

		assertTrue(main.getFragmentManager().findFragmentById(R.id.activity_main) instanceof SugestoesFragment);
		assertEquals("Gastronomy", main.getActionBar().getTitle());
		Adapter adapter = ((AbsListView) main.findViewById(R.id.sugestoes_list)).getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(((Sugestao) adapter.getItem(i)).getTs_poi_nome());
		}
		return names;
	}

	@Test
	public void listsAnExperiencesSuggestionsOnlineThenFromTheDatabase() {
		assertEquals(GASTRONOMY, openGastronomy(AppDriver.start()));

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
