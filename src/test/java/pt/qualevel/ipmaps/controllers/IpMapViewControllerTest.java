/*
 * Exercises IpMapViewController and IpMapView under Robolectric: tile loading through the
 * TileCache singleton, pausing and resuming its work, opening a POI's balloon, taps and long
 * presses, layer order, and the bounds after zooming, pinching and resizing. setUp builds a fresh
 * activity and controller before each test, but TileCache.getInstance() and the static
 * IpMapView.scaleFactor are shared by every test. The helpers draw, measure and press imitate
 * layout and gestures. waitFor polls a condition while draining the main looper, because tile
 * images arrive asynchronously.
 */
package pt.qualevel.ipmaps.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import pt.qualevel.ipmaps.interfaces.IpMapViewTouchesResponder;
import pt.qualevel.ipmaps.layers.freedrawlayer.FreeDrawLayer;
import pt.qualevel.ipmaps.layers.maplayer.IpTile;
import pt.qualevel.ipmaps.layers.poislayer.Poi;
import pt.qualevel.ipmaps.layers.poislayer.PoisLayer;
import pt.qualevel.ipmaps.tilecache.ShadowQuietBitmapFactory;
import pt.qualevel.ipmaps.tilecache.TileCache;
import pt.solnonix.android.visitportugal.R;

/**
 * The map as the near-me screen builds it: tiles come from the tile stand-in (TileServer on
 * port 8090, reached as the HTTP proxy) and a tapped POI opens the balloon layout.
 * The library needs none of the app's Application.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowQuietBitmapFactory.class)
public class IpMapViewControllerTest {

    private FragmentActivity activity;
    private IpMapViewController controller;

    @Before
    public void setUp() {
        // setup() takes the activity through its lifecycle up to resumed, so it can host and
        // inflate views.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bitmap icon = Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888);
        // These layout and view ids tell the controller where each part of a balloon lives, and
        // tappedPoiOpensItsBalloon reads the title and snippet back through the same ids.
        controller = new IpMapViewController(activity, icon, null, R.layout.ipmaps_lib_balloon_overlay,
                R.id.balloon_detail_image, R.id.balloon_item_title, R.id.balloon_item_snippet,
                R.id.balloon_item_website, R.id.balloon_item_email, R.id.balloon_button);
    }

    /** Lays the map out at 512x512 px (IpMapView takes its size on the second measure) and draws it once. */
    private void draw() {
        View map = controller.getMapView();
        // Measuring and layout come before draw because the map only knows its pixel size after
        // them.
        measure(512);
        map.layout(0, 0, 512, 512);
        // Drawing onto an offscreen 512x512 canvas makes the map ask TileCache for its tiles, and
        // the first test inspects the cache right after this call.
        map.draw(new Canvas(Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888)));
    }

    /** Measures the map at the given size, twice, as the view takes its size on the second measure. */
    private void measure(int size) {
        View map = controller.getMapView();
        // EXACTLY gives the view no say in its size, so both dimensions become the requested
        // value.
        int spec = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
        map.measure(spec, spec);
        // Without forceLayout, the second measure with the same specs would be skipped as already
        // done and never reach the view's own measuring.
        map.forceLayout();
        map.measure(spec, spec);
    }

    /** Puts a finger down on the map and lifts it after the given time, then lets the gesture timers run. */
    private static void press(View map, long heldMillis) {
        // Both events share this down time, so they form one gesture.
        long down = SystemClock.uptimeMillis();
        map.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // idleFor moves the paused main looper's clock on by the hold time and runs what falls
        // due. With 2000 ms the map reports a long press, and with 50 ms a tap, as the two tests
        // below check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(heldMillis));
        map.onTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        // The extra second lets any timers posted on the lift run before the caller reads the
        // recorded calls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A map view with no layers but the map's, whose map taps and long presses are listed in calls. */
    private IpMapView bareMap(final List<String> calls) {
        // A new IpMapView, not the controller's, so no POIs layer is there to take the touch
        // first.
        IpMapView map = new IpMapView(activity);
        map.setIpMapTouchesResponder(new IpMapViewTouchesResponder() {
            // Each callback records only its kind and ignores the coordinates, so the tests
            // compare plain strings.
            public void ipMapsLongPress(int x, int y, float lat, float lon, float mx, float my) { calls.add("long press"); }
            public void ipMapsSingleTouch(int x, int y, float lat, float lon, float mx, float my) { calls.add("tap"); }
        });
        return map;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 polls of 20 ms each, about 10 seconds, with the main looper drained each time
        // so work posted to it is delivered.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checking once more after the loop makes a timeout fail the test, instead of returning
        // quietly.
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void mapLoadsItsSouthWestTileFromTheTileServer() throws Exception {
        // Lisbon at zoom 6 on 512 px spans tile columns 29.4..31.4 and rows 38.5..40.5 (from the south).
        draw();
        // Right after the draw, exactly one tile is in flight.
        assertEquals(1, TileCache.getInstance().getTilesBeingDrawnSize());
        final IpTile tile = TileCache.getInstance().getTilesBeingDrawn().get(0);
        // Zoom 06, column 029 and row 038 appear zero-padded in the path, matching the floors of
        // the spans 29.4 and 38.5 in the comment above.
        assertEquals("http://map7.tileserver.example/cache/visit/06/000/000/029/000/000/038.png", tile.getUrl());
        // Not valid yet, because its image has not arrived at the moment of drawing.
        assertFalse(tile.getIsValid());

        // tile::getIsValid is read again on each poll until the download lands.
        waitFor(tile::getIsValid);
        assertTrue(tile.getAnimationEnded());
        // The cast also checks that the loaded drawable is a BitmapDrawable.
        assertEquals(512, ((BitmapDrawable) tile.getDrawable()).getBitmap().getWidth());

        // The same tile again comes from the memory cache at once.
        IpTile again = new IpTile(activity, 29, 38, 6);
        // No waitFor here, so loadTileImage must fill the tile before it returns.
        TileCache.getInstance().loadTileImage(again);
        assertTrue(again.getIsValid());
        // The second tile gets the first tile's drawable.
        assertEquals(tile.getDrawable(), again.getDrawable());
    }

    @Test
    public void pausedWorkWaitsAndRemovedTilesGetNoImage() throws Exception {
        TileCache cache = TileCache.getInstance();
        // A first load, unpaused, so that the timing below is not the first load's.
        final IpTile first = new IpTile(activity, 9, 20, 5);
        cache.loadTileImage(first);
        waitFor(first::getIsValid);

        // From here on, loads are held until resumeWork.
        cache.pauseWork();
        final IpTile kept = new IpTile(activity, 10, 20, 5);
        IpTile removed = new IpTile(activity, 11, 20, 5);
        for (IpTile tile : new IpTile[] {kept, removed}) {
            cache.loadTileImage(tile);
            // Each tile is queued for its image and also registered with the cache through
            // addTile.
            cache.addTile(tile);
        }
        // removed is taken out while its load is still held, before work resumes.
        cache.removeTile(removed);
        // 300 ms with the looper drained would be enough for the load to finish if the pause did
        // not hold, so kept staying invalid shows it does.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(kept.getIsValid());

        cache.resumeWork();
        waitFor(kept::getIsValid);
        // Once kept is valid, removed gets the same 300 ms to receive an image, and must not.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(removed.getIsValid());
    }

    @Test
    public void tappedPoiOpensItsBalloon() {
        Poi poi = new Poi(38.7, -9.14, false, true, "Castle", "Old walls", "w", "e", null, null, activity, null);
        controller.addPoiToPoisLayer(poi);
        // Drawing lays the map out, so the POI gets the screen point read through getXX and getYY.
        draw();

        // The tap lands 5 px right of and below the POI's point, and onTap returns true for a hit,
        // after which the popups layer holds the balloon.
        assertTrue(controller.getPoisLayer().onTap(controller.getMapView(), controller.getMapView().getPopUpsLayer(),
                poi.getXX() + 5, poi.getYY() + 5));
        View balloon = controller.getMapView().getPopUpsLayer().getPopUp();
        assertEquals("Castle", ((TextView) balloon.findViewById(R.id.balloon_item_title)).getText().toString());
        assertEquals("Old walls", ((TextView) balloon.findViewById(R.id.balloon_item_snippet)).getText().toString());
        // Hidden until the app fills it, which sizes its image by the view's own width and height.
        View image = poi.getDetailImageView();
        assertEquals(View.GONE, image.getVisibility());
        // The image already has a positive width and height in its layout params while still
        // hidden.
        assertTrue(image.getLayoutParams().width > 0 && image.getLayoutParams().height > 0);
    }

    @Test
    public void longPressOnAMapWithNoPoisLayerReachesTheMapResponder() {
        List<String> calls = new ArrayList<>();
        press(bareMap(calls), 2000);
        // Exactly one entry, so a long press is not reported as a tap as well.
        assertEquals(Arrays.asList("long press"), calls);
    }

    @Test
    public void tapOnAMapWithNoPoisLayerReachesTheMapResponder() {
        List<String> calls = new ArrayList<>();
        press(bareMap(calls), 50);
        // A 50 ms hold gives a single tap and no long press.
        assertEquals(Arrays.asList("tap"), calls);
    }

    @Test
    public void poisLayerAddedBeforeTheFreeDrawLayerKeepsItsPlace() {
        IpMapView map = new IpMapView(activity);
        PoisLayer pois = new PoisLayer(map, map.getBounds(), Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888), null);
        map.addPoisLayer(pois);
        // The free-draw layer is added after the POIs layer, and assertSame checks that
        // getPoisLayer still returns that very object.
        map.addFreeDrawLayer(new FreeDrawLayer(map.getBounds()));
        assertSame(pois, map.getPoisLayer());
    }

    @Test
    public void mapBuiltWithADefaultTileTakesTouches() {
        IpMapView map = new IpMapView(activity, Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        long down = SystemClock.uptimeMillis();
        // The map is never measured or laid out, yet onTouchEvent returns true, meaning it takes
        // the down event.
        assertTrue(map.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0)));
    }

    @Test
    public void mapBuiltWithADefaultTileFirstHasFiniteBounds() {
        IpMapView.scaleFactor = 0; // its value before any map view is built
        IpMapView map = new IpMapView(activity, Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        // Double.isFinite rejects both infinity and NaN, so the bounds stay usable with a scale
        // factor of 0.
        assertTrue(Double.isFinite(map.getBounds().getLeft()));
    }

    @Test
    public void poiAddedInPickModeIsDrawnUnselected() {
        Bitmap icon = Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888);
        PoisLayer pois = new PoisLayer(controller.getMapView(), controller.getBounds(), icon, icon);
        controller.getMapView().addPoisLayer(pois);
        // Pick mode is switched on before the POI is added. After a draw no POI may count as
        // selected.
        pois.setMultiplePickMode(true);
        pois.addPoi(new Poi(38.7, -9.14, false, true, "Castle", "Old walls", "w", "e", null, null, activity, null));
        draw();
        assertEquals(0, pois.getSelectedPois().length);
    }

    @Test
    public void zoomInAfterFittingThePoisKeepsTheCenter() {
        controller.addPoiToPoisLayer(new Poi(38.70, -9.14, false, true, "Castle", "Old walls", "w", "e", null, null, activity, null));
        controller.addPoiToPoisLayer(new Poi(38.75, -9.20, false, true, "Tower", "By the river", "w", "e", null, null, activity, null));
        draw();
        // The bounds are fitted to the two POIs before the centre is read.
        controller.adjustBoundsToContent();
        double lat = controller.getBoundsCenterLocation().getLatitude(), lon = controller.getBoundsCenterLocation().getLongitude();
        controller.zoomIn();
        // zoomIn must keep the centre to within 1e-5 degrees on both axes.
        assertEquals(lat, controller.getBoundsCenterLocation().getLatitude(), 1e-5);
        assertEquals(lon, controller.getBoundsCenterLocation().getLongitude(), 1e-5);
    }

    @Test
    public void zoomAfterAPinchBoundsTheWholeView() {
        draw();
        IpMapView.scaleFactor = 1.25; // as a pinch leaves it between two zoom levels
        // The map is recentred on its current Mercator centre before the zoom changes.
        controller.getMapView().setCenterPosition(controller.getBounds().getCenterMercatorLatitude(), controller.getBounds().getCenterMercatorLongitude());
        controller.setZoom(7);
        // At zoom 7 each axis must span the whole 512 px view at that level's resolution, within
        // 1, whatever scale factor the pinch left.
        assertEquals(512 * TileCache.RESOLUTIONS_ARRAY[7], controller.getBoundsRight() - controller.getBoundsLeft(), 1);
        assertEquals(512 * TileCache.RESOLUTIONS_ARRAY[7], controller.getBoundsTop() - controller.getBoundsBottom(), 1);
    }

    @Test
    public void resizedMapGivesItsBoundsTheNewSize() {
        draw();
        measure(256);
        // After shrinking to 256 px, the bounds report the new width and span 256 pixels at zoom
        // 6, the level the first test's tile path also shows.
        assertEquals(256, controller.getBounds().getWidth());
        assertEquals(256 * TileCache.RESOLUTIONS_ARRAY[6], controller.getBoundsRight() - controller.getBoundsLeft(), 1);
    }
}
