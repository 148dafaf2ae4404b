/*
 * Starts the app with the default qualifiers and checks the first screen: HomeFragment in the main
 * container, an action bar, and six entries in the slide menu. It then checks that the menu frame
 * is hidden at start and shown after toggle().
 */
package pt.solnonix.android.visitportugal.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.solnonix.android.visitportugal.AppDriver;
import pt.solnonix.android.visitportugal.R;
import pt.solnonix.android.visitportugal.fragments.HomeFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsOnHomeWithTheMenu() {
		MainActivity activity = AppDriver.start();

		assertTrue(activity.getFragmentManager().findFragmentById(R.id.activity_main) instanceof HomeFragment);
		assertNotNull(activity.getActionBar());
		// The list is looked up inside slide_menu_frame, because android.R.id.list may also belong
		// to other lists on the screen.
		ListView menu = (ListView) activity.findViewById(R.id.slide_menu_frame).findViewById(android.R.id.list);
		assertEquals(6, menu.getAdapter().getCount());

		// on a phone the menu lies behind the content until the home button opens it
		View menuFrame = (View) activity.findViewById(R.id.slide_menu_frame).getParent();
		assertFalse(menuFrame.isShown());
		activity.toggle();
		assertTrue(menuFrame.isShown());
	}
}
