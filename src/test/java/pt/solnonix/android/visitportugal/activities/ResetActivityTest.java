/*
 * Downloads bundle 1 and checks that the unzipped and LazyList folders on external storage hold
 * files. It then opens account entry 2, presses reset, and checks that both folders are empty and
 * that place 1001 is gone from the database. Last, it checks that the app starts again on
 * HomeFragment and that the offline screen offers no download.
 */
package pt.solnonix.android.visitportugal.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import pt.solnonix.android.visitportugal.AppDriver;
import pt.solnonix.android.visitportugal.R;
import pt.solnonix.android.visitportugal.database.DatabaseHelper;
import pt.solnonix.android.visitportugal.fragments.HomeFragment;

@RunWith(RobolectricTestRunner.class)
public class ResetActivityTest {

	@Test
	public void resetDeletesTheDownloadsAndStartsAgain() {
		MainActivity main = AppDriver.start();
		AppDriver.downloadBundle(main, 1);
		File feeds = new File(Environment.getExternalStorageDirectory(), "unzipped");
		File images = new File(Environment.getExternalStorageDirectory(), "LazyList");
		// Both folders must hold files first; otherwise the empty-folder checks after the reset
		// would pass even if nothing was deleted.
		assertTrue(feeds.list().length > 0 && images.list().length > 0);

		AppDriver.openAccountEntry(main, 2);
		ResetActivity reset = AppDriver.startNext(main, ResetActivity.class);
		reset.findViewById(R.id.reset_button).performClick();
		AppDriver.settle();

		assertEquals(0, feeds.list().length);
		assertEquals(0, images.list().length);
		DatabaseHelper db = new DatabaseHelper(reset);
		// After the reset, getPoiById finds nothing for the place stored by the download.
		assertNull(db.getPoiById("1001"));
		db.closeDB();
		main = AppDriver.startNext(reset, MainActivity.class);
		assertTrue(main.getFragmentManager().findFragmentById(R.id.activity_main) instanceof HomeFragment);
		// the offline screen no longer offers to update or browse a download
		AppDriver.openMenu(main, R.string.offlineContent);
		assertEquals(View.GONE, main.findViewById(R.id.search_layout).getVisibility());
	}
}
