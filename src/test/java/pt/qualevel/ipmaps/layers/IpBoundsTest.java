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
        IpBounds bounds = new IpBounds(3, 800, 600, 0, 0);
        bounds.moveByPixels(-3000, 0);
        assertEquals(-20037508, bounds.getLeft(), 1);
        assertEquals(400 * TileCache.RESOLUTIONS_ARRAY[3], bounds.getRight() - bounds.getLeft(), 1);
    }

}
