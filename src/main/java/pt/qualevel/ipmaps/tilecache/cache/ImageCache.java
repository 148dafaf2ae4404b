package pt.qualevel.ipmaps.tilecache.cache;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.LruCache;

import java.io.File;

/**
 * Cache of the tile images: decoded images in memory, and the downloaded files on disk, kept
 * below the cache directory under their URL's host and path (the zero-padded tile path).
 * The cache is held by a retained fragment, so it is found again through the fragment manager.
 */
public class ImageCache {

    private static final String TAG = "ImageCache";

    /** Decoded images by URL, sized in kilobytes */
    private final LruCache<String, BitmapDrawable> mMemoryCache;

    /** Directory of the tile files, null while the cache is closed */
    private volatile File mDiskCacheDir;

    private ImageCache(int memCacheSize) {
        mMemoryCache = new LruCache<String, BitmapDrawable>(memCacheSize) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                return value.getBitmap().getByteCount() / 1024;
            }
        };
    }

    /**
     * Gets the cache held by the fragment manager, creating it (and the fragment that holds it)
     * the first time.
     *
     * @param fragmentManager the activity's fragment manager
     * @param cacheParams the sizes and directory of the cache
     * @return the cache, with its disk cache open
     */
    public static ImageCache getInstance(FragmentManager fragmentManager, ImageCacheParams cacheParams) {
        RetainFragment retainFragment = (RetainFragment) fragmentManager.findFragmentByTag(TAG);
        if (retainFragment == null) {
            retainFragment = new RetainFragment();
            fragmentManager.beginTransaction().add(retainFragment, TAG).commitAllowingStateLoss();
        }
        if (retainFragment.mImageCache == null) {
            retainFragment.mImageCache = new ImageCache(cacheParams.mMemCacheSize);
        }
        // (Re)opens the disk cache, which an earlier map view may have closed.
        retainFragment.mImageCache.mDiskCacheDir = cacheParams.mDiskCacheDir;
        return retainFragment.mImageCache;
    }

    public BitmapDrawable getBitmapFromMemCache(String data) {
        return mMemoryCache.get(data);
    }

    public void addBitmapToMemCache(String data, BitmapDrawable value) {
        mMemoryCache.put(data, value);
    }

    /**
     * @param data the image URL
     * @return the file of this URL's image in the disk cache, or null while the cache is closed
     */
    public File getDiskCacheFile(String data) {
        File dir = mDiskCacheDir;
        return (dir == null ? null : new File(dir, data.substring(data.indexOf("://") + 3)));
    }

    /**
     * Empties the memory cache and deletes the files of the disk cache.
     */
    public void clearCache() {
        mMemoryCache.evictAll();
        File dir = mDiskCacheDir;
        if (dir != null) {
            deleteContents(dir);
        }
    }

    /**
     * Closes the disk cache: later loads neither read nor write files until getInstance opens it.
     */
    public void close() {
        mDiskCacheDir = null;
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteContents(file);
                file.delete();
            }
        }
    }

    /**
     * Sizes and directory of an ImageCache.
     */
    public static class ImageCacheParams {

        private final File mDiskCacheDir;
        private int mMemCacheSize;

        /**
         * @param context Context
         * @param diskCacheDirectoryName name of the disk cache directory, inside the app's cache directory
         */
        public ImageCacheParams(Context context, String diskCacheDirectoryName) {
            mDiskCacheDir = new File(context.getCacheDir(), diskCacheDirectoryName);
        }

        /**
         * Sets the memory cache size to a share of the memory available to the app.
         *
         * @param percent the share, e.g. 0.25f for a quarter
         */
        public void setMemCacheSizePercent(float percent) {
            mMemCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }

    /**
     * Fragment without a view that is retained across configuration changes, holding the cache.
     */
    public static class RetainFragment extends Fragment {

        private ImageCache mImageCache;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }
    }
}
