package pt.solnonix.android.visitportugal.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import pt.qualevel.ipmaps.controllers.IpMapView;
import pt.qualevel.ipmaps.layers.maplayer.IpTile;
import pt.qualevel.ipmaps.layers.poislayer.Poi;
import pt.qualevel.ipmaps.tilecache.ShadowQuietBitmapFactory;
import pt.qualevel.ipmaps.tilecache.TileCache;
import pt.solnonix.android.visitportugal.AppDriver;
import pt.solnonix.android.visitportugal.R;
import pt.solnonix.android.visitportugal.activities.MainActivity;
import pt.solnonix.android.visitportugal.activities.PertoMimDetailActivity;
import pt.solnonix.android.visitportugal.models.ModelsController;
import pt.solnonix.android.visitportugal.models.PontoInteresse;

/**
 * Near me, then its map action: the tiles that the map asks the tile stand-in for (TileServer,
 * reached as the HTTP proxy), the places' pins, their balloons and the gestures, on a 320x422 px
 * map (phone) unless the test says otherwise.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowQuietBitmapFactory.class)
public class PertoMimMapFragmentTest {

	private static final double[] BELEM = {38.70, -9.20};
	private static final double[] PORTO = {41.15, -8.61};

	private MainActivity main;

	/** Opens near me at this fix and, from its action bar, the map. */
	private IpMapView openMap(double[] fix) {
		main = AppDriver.start();
		AppDriver.openMenu(main, R.string.near);
		AppDriver.giveFix(fix[0], fix[1]);
		return showMap();
	}

	private IpMapView showMap() {
		shadowOf(main).clickMenuItem(R.id.action_map);
		AppDriver.settle();
		AppDriver.drawFrames(main, 12);
		return IpMapView.getInstance();
	}

	/** The tiles on the map as zoom/x/y (y from the south), each with its image. */
	private static List<String> tiles() {
		List<String> tiles = new ArrayList<String>();
		for (IpTile tile : TileCache.getInstance().getTilesBeingDrawn()) {
			assertTrue(tile.getUrl(), tile.getIsValid());
			tiles.add(tile.getZoom() + "/" + (int) tile.getX() + "/" + (int) tile.getY());
		}
		Collections.sort(tiles);
		return tiles;
	}

	private static Poi pin(String name) {
		for (PontoInteresse place : ModelsController.getPontosInteresseList()) {
			if (place.getTs_poi_nome().equals(name)) {
				return place.getPoi();
			}
		}
		throw new AssertionError("no place " + name);
	}

	/** Whether the pin was drawn inside the map, where the user sees it. */
	private static boolean shown(IpMapView map, Poi pin) {
		return pin != null && pin.getXX() > 0 && pin.getXX() < map.getWidth() && pin.getYY() > 0 && pin.getYY() < map.getHeight();
	}

	private static void touch(IpMapView map, long down, int action, float... xy) {
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[ids.length];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xy[2 * i];
			at[i].y = xy[2 * i + 1];
		}
		map.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, ids.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	private void tap(IpMapView map, float x, float y) {
		long down = SystemClock.uptimeMillis();
		touch(map, down, MotionEvent.ACTION_DOWN, x, y);
		touch(map, down, MotionEvent.ACTION_UP, x, y);
		AppDriver.settle();
		AppDriver.drawFrames(main, 2);
	}

	@Test
	public void mapOfEachFixAsksForItsTilesAndShowsItsPlaces() {
		IpMapView map = openMap(BELEM);
		assertEquals(Arrays.asList("12/1943/2525", "12/1943/2526"), tiles());
		assertTrue(shown(map, pin("Mosteiro dos Jerónimos")));
		assertTrue(shown(map, pin("Torre de Belém")));

		// back to the list, the user moves to Porto and opens the map again
		shadowOf(main).clickMenuItem(R.id.action_list);
		AppDriver.settle();
		AppDriver.giveFix(PORTO[0], PORTO[1]);
		map = showMap();
		assertEquals(Arrays.asList("12/1949/2562", "12/1950/2562"), tiles());
		assertTrue(shown(map, pin("Torre dos Clérigos")));
		assertTrue(shown(map, pin("Mercado do Bolhão")));
	}

	@Test
	public void pinOpensItsBalloonAndTheBalloonItsDetail() {
		IpMapView map = openMap(PORTO);
		Poi clerigos = pin("Torre dos Clérigos");
		tap(map, clerigos.getXX() + 16, clerigos.getYY() + 16);
		TextView title = (TextView) map.getPopUpsLayer().getPopUp().findViewById(R.id.balloon_item_title);
		assertEquals("Torre dos Clérigos", title.getText().toString());

		map.getPopUpsLayer().getPopUp().findViewById(R.id.balloon_button).performClick();
		PertoMimDetailActivity detail = AppDriver.startNext(main, PertoMimDetailActivity.class);
		assertEquals("Torre dos Clérigos", ((TextView) detail.findViewById(R.id.detail_title)).getText().toString());

		// a tap beside the pins closes the balloon
		tap(map, 20, 20);
		assertNull(map.getPopUpsLayer().getPopUp());
	}

	@Test
	@Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
	public void tapOnTheUserMarkerClearsTheChosenPin() {
		IpMapView map = openMap(PORTO);
		Poi serralves = pin("Museu de Serralves");
		tap(map, serralves.getXX() + 16, serralves.getYY() + 16);
		// the map moves to bring the balloon into view
		AppDriver.drawFrames(main, 4);

		Poi user = null;
		for (Poi poi : map.getPoisLayer().getPoiList()) {
			if (poi.getTitle().equals(main.getString(R.string.ipMapsUserLocation))) {
				user = poi;
			}
		}
		tap(map, user.getXX() + 24, user.getYY() + 24);
		TextView title = (TextView) map.getPopUpsLayer().getPopUp().findViewById(R.id.balloon_item_title);
		assertEquals(main.getString(R.string.ipMapsUserLocation), title.getText().toString());
		assertSame(pin("Mercado do Bolhão").getIconBitmap(), serralves.getIconBitmap());
	}

	@Test
	public void gesturesMoveAndZoomTheMap() {
		IpMapView map = openMap(BELEM);

		// a finger drags the map 200 px to the left: the next column to the east comes in
		long down = SystemClock.uptimeMillis();
		touch(map, down, MotionEvent.ACTION_DOWN, 250, 200);
		for (int x = 230; x >= 50; x -= 20) {
			touch(map, down, MotionEvent.ACTION_MOVE, x, 200);
		}
		touch(map, down, MotionEvent.ACTION_UP, 50, 200);
		AppDriver.drawFrames(main, 6);
		assertEquals(Arrays.asList("12/1943/2525", "12/1943/2526", "12/1944/2525", "12/1944/2526"), tiles());

		// a double tap zooms in one level: the next level's tiles replace these
		for (int i = 0; i < 2; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			down = SystemClock.uptimeMillis();
			touch(map, down, MotionEvent.ACTION_DOWN, 160, 211);
			touch(map, down, MotionEvent.ACTION_UP, 160, 211);
		}
		AppDriver.drawFrames(main, 6);
		assertEquals(Arrays.asList("13/3887/5052"), tiles());

		// two fingers spread apart zoom in further
		down = SystemClock.uptimeMillis();
		touch(map, down, MotionEvent.ACTION_DOWN, 120, 200);
		touch(map, down, MotionEvent.ACTION_POINTER_2_DOWN, 120, 200, 200, 200);
		for (int i = 1; i <= 10; i++) {
			touch(map, down, MotionEvent.ACTION_MOVE, 120 - 6 * i, 200, 200 + 6 * i, 200);
		}
		touch(map, down, MotionEvent.ACTION_POINTER_2_UP, 60, 200, 260, 200);
		touch(map, down, MotionEvent.ACTION_UP, 60, 200);
		AppDriver.drawFrames(main, 8);
		assertEquals(Arrays.asList("14/7774/10104", "14/7774/10105", "14/7775/10104", "14/7775/10105"), tiles());

		// the location button brings the fix back to the middle, closer in
		main.findViewById(R.id.ipmaps_my_location_img_view).performClick();
		AppDriver.drawFrames(main, 8);
		assertEquals(Arrays.asList("15/15546/20209", "15/15546/20210"), tiles());
	}

	@Test
	@Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
	public void onATabletTheMapFillsItsPane() {
		IpMapView map = openMap(PORTO);
		assertEquals(Arrays.asList("12/1949/2561", "12/1949/2562", "12/1949/2563", "12/1950/2561", "12/1950/2562",
				"12/1950/2563"), tiles());
		assertTrue(shown(map, pin("Museu de Serralves")));
	}
}
