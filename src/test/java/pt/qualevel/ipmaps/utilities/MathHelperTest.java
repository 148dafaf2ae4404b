package pt.qualevel.ipmaps.utilities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The WGS84 / Web Mercator conversions that place the map, its tiles and its POIs.
 */
public class MathHelperTest {

    @Test
    public void mercatorConversionsAreInverseAndUseTheWorldEdge() {
        double[] edge = MathHelper.Compass.convertWGS84ToMercator(0, 180);
        assertEquals(20037508.34, edge[0], 0.01);
        assertEquals(0, edge[1], 0.01);

        // Lisbon: {x, y} from (lat, lon), then {lon, lat} from (y, x).
        double[] mercator = MathHelper.Compass.convertWGS84ToMercator(38.71178, -9.137238);
        assertEquals(-1017152.7, mercator[0], 0.1);
        assertEquals(4680470.2, mercator[1], 1);
        double[] wgs84 = MathHelper.Compass.convertMercatorToWGS84(mercator[1], mercator[0]);
        assertEquals(-9.137238, wgs84[0], 1e-6);
        assertEquals(38.71178, wgs84[1], 1e-5);
    }

    @Test
    public void normalizeOfZeroIsANumber() {
        assertEquals(0.1, MathHelper.Basic.normalize(0), 1e-6);
    }
}
