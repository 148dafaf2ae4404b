/*
 * Checks the URL IpTile builds for the default tile server and for the aerial one, chosen through
 * the static TileCache.ServersHandler.
 */
package pt.qualevel.ipmaps.tilecache;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import pt.qualevel.ipmaps.layers.maplayer.IpTile;

/**
 * A tile's URL: the selected server's primary URL, then the zero-padded zoom, x and y, then its extension.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TileCacheTest {

    @Test
    public void tileUrlIsTheSelectedServerAndTheZeroPaddedPath() {
        Context context = RuntimeEnvironment.getApplication();
        // Each coordinate is written as nine digits in three groups, so 1234567 becomes
        // 001/234/567 and 89 becomes 000/000/089, after the two-digit zoom 05.
        assertEquals("http://map7.tileserver.example/cache/visit/05/001/234/567/000/000/089.png",
                new IpTile(context, 1234567, 89, 5).getUrl());
        TileCache.ServersHandler.setServer(TileCacheServer.AERIAL);
        try {
            // Zoom 18, x 262143 and y 1000 give 18/000/262/143/000/001/000, with the aerial
            // server's address and the jpeg extension.
            assertEquals("http://aerial1.tileserver.example/cache/aerial/18/000/262/143/000/001/000.jpeg",
                    new IpTile(context, 262143, 1000, 18).getUrl());
        } finally {
            // finally sets the server back to null even when the assertion fails, so later tests
            // do not see the aerial choice.
            TileCache.ServersHandler.setServer(null);
        }
    }
}
