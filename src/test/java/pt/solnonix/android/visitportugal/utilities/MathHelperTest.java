/*
 * Checks the three groups of conversions: density-scaled screen units, a WGS84 to Mercator round
 * trip, and fractional times to milliseconds. Each case is a worked value, so a change in rounding
 * or factor order shows up directly.
 */
package pt.solnonix.android.visitportugal.utilities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app's screen, map and time conversions.
 */
@RunWith(RobolectricTestRunner.class)
public class MathHelperTest {

    @Test
    @Config(qualifiers = "xhdpi")
    public void pixelsToDpsDividesByTheDensity() {
        // xhdpi has a density of 2, so 200 px divided by 2 gives 100 dp.
        assertEquals(100, MathHelper.Screen.pixelsToDps(200));
    }

    @Test
    public void mercatorToWgs84GivesLongitudeAndLatitudeOfXAndY() {
        // Latitude is passed first, but the reverse conversion returns longitude at index 0 and
        // latitude at index 1.
        double[] mercator = MathHelper.Compass.convertWGS84ToMercator(38.71178, -9.137238);
        double[] wgs84 = MathHelper.Compass.convertMercatorToWGS84(mercator[0], mercator[1]);
        assertEquals(-9.137238, wgs84[0], 1e-6);
        assertEquals(38.71178, wgs84[1], 1e-5);
    }

    @Test
    public void secondsToMillisecondsKeepsTheFraction() {
        // 1.5 × 1000 = 1500.
        assertEquals(1500, MathHelper.HourGlass.secondsToMilliseconds(1.5f));
    }

    @Test
    public void minutesToMillisecondsKeepsTheFraction() {
        // 0.5 × 60000 = 30000.
        assertEquals(30000, MathHelper.HourGlass.minutesToMilliseconds(0.5f));
    }

    @Test
    public void hoursToMillisecondsKeepsTheFraction() {
        // 1.5 × 3600000 = 5400000.
        assertEquals(5400000, MathHelper.HourGlass.hoursToMilliseconds(1.5f));
    }
}
