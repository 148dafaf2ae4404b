package pt.qualevel.ipmaps.tilecache.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import pt.qualevel.ipmaps.utilities.logs.L;

/**
 * Image worker that gets each image from its file in the disk cache or, when there is none, from
 * its URL over HTTP, keeping the downloaded file in the disk cache.
 */
public class ImageFetcher extends ImageWorker {

    private static final String CLASS_IDENTIFIER = ImageFetcher.class.getSimpleName();

    /**
     * @param context Context
     * @param imageSize width and height of the images, in pixels
     */
    public ImageFetcher(Context context, int imageSize) {
        super(context, imageSize);
    }

    @Override
    protected Bitmap processBitmap(String url) {
        File file = mImageCache.getDiskCacheFile(url);
        boolean cached = (file != null && file.exists());
        try {
            byte[] data = readAll(cached ? new FileInputStream(file) : new URL(url).openStream());
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            // Only an image is kept, and it is written aside first so that no half-written file
            // is ever read from the cache.
            if (bitmap != null && file != null && !cached) {
                File part = new File(file.getPath() + ".part");
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(part);
                out.write(data);
                out.close();
                part.renameTo(file);
            }
            return bitmap;
        } catch (IOException e) {
            L.w(CLASS_IDENTIFIER, "no image from " + url + ": " + e);
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
