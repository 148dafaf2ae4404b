/*
 * Checks IpBounds arithmetic without drawing: panning past the Mercator world edge keeps the span,
 * and a change of resolution keeps the centre and scales the span. Both tests set the static
 * IpMapView.scaleFactor to 2. Each test runs on a new instance, so the field below captures the
 * value before that test, and the @After method puts it back.
 */
package pt.qualevel.ipmaps.layers;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pt.qualevel.ipmaps.controllers.IpMapView;
import pt.qualevel.ipmaps.tilecache.TileCache;

/**
 * The bounds of an 800x600 px view at a pinch scale factor of 2, so they span 400x300 map pixels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IpBoundsTest {

    private final double scaleFactor = IpMapView.scaleFactor;

    @After
    public void restoreScaleFactor() {
        IpMapView.scaleFactor = scaleFactor;
    }

    @Test
    public void panPastTheWorldEdgeKeepsTheSpan() {
        IpMapView.scaleFactor = 2;
        // Zoom 3 and an 800x600 view centred on 0, 0. Moving by -3000 px on x runs past the west
        // edge, and the left bound stops at about -20037508, the Mercator edge.
        IpBounds bounds = new IpBounds(3, 800, 600, 0, 0);
        bounds.moveByPixels(-3000, 0);
        assertEquals(-20037508, bounds.getLeft(), 1);
        // The width stays 400 map pixels, 800 / 2, times zoom 3's resolution.
        assertEquals(400 * TileCache.RESOLUTIONS_ARRAY[3], bounds.getRight() - bounds.getLeft(), 1);
    }

    @Test
    public void zoomKeepsTheCenterAndTheSpan() {
        IpMapView.scaleFactor = 2;
        IpBounds bounds = new IpBounds(6, 800, 600, 38.7, -9.1);
        double center = bounds.getCenterMercatorLatitude();
        bounds.setResolution(7, TileCache.RESOLUTIONS_ARRAY[7]);
        assertEquals(center, bounds.getCenterMercatorLatitude(), 1);
        // The height is 300 map pixels, 600 / 2, times zoom 7's resolution.
        assertEquals(300 * TileCache.RESOLUTIONS_ARRAY[7], bounds.getTop() - bounds.getBottom(), 1);
        bounds.setResolution(6, TileCache.RESOLUTIONS_ARRAY[6]);
        assertEquals(center, bounds.getCenterMercatorLatitude(), 1);
    }
}
