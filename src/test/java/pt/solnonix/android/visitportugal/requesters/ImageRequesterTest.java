/*
 * ImageRequester is set up through static setters, and AsyncTask work is held in loads, so each
 * test runs background loads when it chooses and then idles the main looper to deliver the result.
 * cached writes a blank PNG into the LazyList folder, under the name ImageRequester looks up for a
 * URL. The tests cover the placeholder shown at once, scaling to the maximum size, a failed load,
 * and two loads for one view finishing out of order.
 */
package pt.solnonix.android.visitportugal.requesters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import pt.solnonix.android.visitportugal.R;

/**
 * Images come from the LazyList disk cache (where the offline media bundle is unzipped), after
 * the placeholder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageRequesterTest {

    /**
     * Tasks are added in start order, so remove(0) or get(0) runs the oldest load.
     */
    private final List<Runnable> loads = new ArrayList<>();
    private ImageView view;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        view = new ImageView(RuntimeEnvironment.getApplication());
        // These setters hold static state, so setUp sets them before every test rather than
        // relying on earlier values.
        ImageRequester.setContext(RuntimeEnvironment.getApplication());
        ImageRequester.setPlaceholder(R.drawable.no_photo_thumbnail);
    }

    private static File cached(String url, int width, int height) throws Exception {
        // The cache file is named by url.hashCode() in decimal, which can be negative. This
        // matches the "LazyList/(-?\d+)" pattern read by the augmented reality test.
        File file = new File(Environment.getExternalStorageDirectory() + "/LazyList/", String.valueOf(url.hashCode()));
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    private Bitmap shown() {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void placeholderAtOnceThenTheCachedImageScaledTowardsTheMaximum() throws Exception {
        String url = "http://localhost:8089/images/a.png";
        cached(url, 400, 200);
        ImageRequester.setMaxWidth(100);
        ImageRequester.setMaxHeight(50);
        ImageRequester.DisplayImage(url, view);
        // No load has run yet, so the drawable already shown is the placeholder.
        assertNotNull(shown());

        loads.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        // A 400 x 200 image with maxima 100 x 50 is divided by 4 in both directions, giving 100 x
        // 50, so the 2:1 shape is kept.
        assertEquals(100, shown().getWidth());
        assertEquals(50, shown().getHeight());

        // An image that can be neither read nor fetched leaves the placeholder and no cache file.
        String missing = "http://localhost:1/none.png";
        ImageRequester.DisplayImage(missing, view);
        Bitmap placeholder = shown();
        loads.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        // assertSame shows the very placeholder bitmap is still set, not a new copy.
        assertSame(placeholder, shown());
        assertFalse(new File(Environment.getExternalStorageDirectory() + "/LazyList/", String.valueOf(missing.hashCode())).exists());
    }

    @Test
    public void recycledViewKeepsTheImageOfItsLatestUrl() throws Exception {
        // With both maxima at 0, the 60 x 20 image is later shown 60 wide, so it is not scaled
        // down.
        ImageRequester.setMaxWidth(0);
        ImageRequester.setMaxHeight(0);
        ImageRequester.DisplayImage("http://localhost:8089/images/old.png", view);
        // The cache file is written after DisplayImage but before its load runs, which is when the
        // file is read.
        cached("http://localhost:8089/images/old.png", 30, 30);
        ImageRequester.DisplayImage("http://localhost:8089/images/new.png", view);
        cached("http://localhost:8089/images/new.png", 60, 20);

        // The older load finishes last.
        loads.get(1).run();
        loads.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(60, shown().getWidth());
    }
}
