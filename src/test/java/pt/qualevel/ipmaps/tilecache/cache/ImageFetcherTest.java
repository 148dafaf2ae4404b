/*
 * Exercises ImageFetcher with a disk cache attached. processBitmap downloads a tile and keeps it
 * under the cache folder, at its host and then its URL path. A file already kept is read back
 * without a request, and clearCache deletes the files. A refused download keeps no file, and after
 * closeCache a tile is still fetched but not written to disk.
 */
package pt.qualevel.ipmaps.tilecache.cache;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/**
 * The fetcher's disk cache, with tiles from the tile stand-in (TileServer on port 8090, reached
 * as the HTTP proxy).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageFetcherTest {

    private static final String HOST = "http://map7.tileserver.example/";
    private static final String TILE = "cache/visit/06/000/000/029/000/000/038.png";
    /** Column 64 is past the 2^6 columns of zoom 6, so the server has no such tile. */
    private static final String NO_TILE = "cache/visit/06/000/000/064/000/000/038.png";

    private ImageFetcher fetcher;
    private File dir;

    @Before
    public void setUp() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fetcher = new ImageFetcher(activity, 512);
        ImageCache.ImageCacheParams params = new ImageCache.ImageCacheParams(activity, "tiles");
        // The memory cache gets a quarter as its share.
        params.setMemCacheSizePercent(0.25f);
        fetcher.addImageCache(activity.getFragmentManager(), params);
        // The folder the files are expected in: the cache directory, then the name given to the
        // params, then the tile's host.
        dir = new File(activity.getCacheDir(), "tiles/map7.tileserver.example");
    }

    @Test
    public void downloadedTileIsKeptUnderItsPathAndReadBackFromThere() throws Exception {
        assertNotNull(fetcher.processBitmap(HOST + TILE));
        File file = new File(dir, TILE);
        assertTrue(file.isFile());

        // A kept file is used without asking the server, which would refuse this one.
        File kept = new File(dir, NO_TILE);
        kept.getParentFile().mkdirs();
        // Copying the real tile under the NO_TILE path means a non-null result can only have come
        // from the disk.
        Files.copy(file.toPath(), kept.toPath());
        assertNotNull(fetcher.processBitmap(HOST + NO_TILE));

        fetcher.clearCache();
        // Both files must be gone, the downloaded one and the copied one.
        assertFalse(file.exists() || kept.exists());
    }

    @Test
    public void missingTileOrClosedCacheKeepsNoFile() {
        // The server refuses this tile, so the result is null and no empty or partial file is
        // left.
        assertNull(fetcher.processBitmap(HOST + NO_TILE));
        assertFalse(new File(dir, NO_TILE).exists());

        fetcher.closeCache();
        // With the cache closed the tile is still downloaded and decoded, but nothing is written
        // under the folder.
        assertNotNull(fetcher.processBitmap(HOST + TILE));
        assertFalse(new File(dir, TILE).exists());
    }
}
