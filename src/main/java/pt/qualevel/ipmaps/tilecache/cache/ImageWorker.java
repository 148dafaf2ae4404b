package pt.qualevel.ipmaps.tilecache.cache;

import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import pt.qualevel.ipmaps.layers.maplayer.IpTile;

/**
 * Loads the tiles' images off the UI thread. An image in the memory cache is set at once;
 * otherwise the tile shows the loading image while a background task gets the image through
 * processBitmap and sets it. An image that arrives makes its tile valid and ends its animation.
 */
public abstract class ImageWorker {

    protected ImageCache mImageCache;
    private final Resources mResources;
    /** Width and height of the blank loading image */
    private final int mImageSize;
    private Bitmap mLoadingBitmap;
    private volatile boolean mExitTasksEarly = false;
    private boolean mPauseWork = false;
    private final Object mPauseWorkLock = new Object();

    protected ImageWorker(Context context, int imageSize) {
        mResources = context.getResources();
        mImageSize = imageSize;
    }

    /**
     * Loads the image of a URL into a tile.
     *
     * @param url the image URL, which is also its cache key
     * @param tile the tile that receives the image
     */
    public void loadImage(String url, IpTile tile) {
        BitmapDrawable value = mImageCache.getBitmapFromMemCache(url);
        if (value != null) {
            setTileImage(tile, value);
        } else {
            BitmapWorkerTask task = new BitmapWorkerTask(url, tile);
            tile.setImageDrawable(new AsyncDrawable(mResources, mLoadingBitmap, task));
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Sets the image shown in a tile while its own image loads; without one, a blank image of the
     * image size is shown.
     */
    public void setLoadingImage(Bitmap bitmap) {
        mLoadingBitmap = (bitmap != null ? bitmap
                : Bitmap.createBitmap(mImageSize, mImageSize, Bitmap.Config.ALPHA_8));
    }

    /**
     * Sets the cache that this worker uses, held by the given fragment manager.
     */
    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
        mImageCache = ImageCache.getInstance(fragmentManager, cacheParams);
    }

    /**
     * While set, tasks that have not yet got their image end without it.
     */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        mExitTasksEarly = exitTasksEarly;
    }

    /**
     * While set, tasks wait before getting their image.
     */
    public void setPauseWork(boolean pauseWork) {
        synchronized (mPauseWorkLock) {
            mPauseWork = pauseWork;
            if (!mPauseWork) {
                mPauseWorkLock.notifyAll();
            }
        }
    }

    /**
     * Cancels the loading of a tile's image, if it is still loading.
     */
    public static void cancelWork(IpTile tile) {
        Drawable drawable = tile.getDrawable();
        if (drawable instanceof AsyncDrawable) {
            ((AsyncDrawable) drawable).mTask.cancel(true);
        }
    }

    public void clearCache() {
        mImageCache.clearCache();
    }

    /**
     * Each file is written whole as its image arrives, so nothing is left pending here.
     */
    public void flushCache() {
    }

    public void closeCache() {
        mImageCache.close();
    }

    /**
     * Gets the image of a URL; runs on a background thread.
     *
     * @return the image, or null when it could not be had
     */
    protected abstract Bitmap processBitmap(String url);

    /**
     * Shows the arrived image in its tile. The tile becomes valid and, as the image shows at once,
     * its animation has ended, which redraws the map.
     */
    private static void setTileImage(IpTile tile, BitmapDrawable value) {
        tile.setImageDrawable(value);
        tile.setImageIsValid(true);
        tile.setAnimationEnded(true);
    }

    /**
     * The loading image, which also keeps the task that loads the tile's own image.
     */
    private static class AsyncDrawable extends BitmapDrawable {

        private final BitmapWorkerTask mTask;

        AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask task) {
            super(res, bitmap);
            mTask = task;
        }
    }

    /**
     * Gets one tile's image in the background, puts it in the memory cache and sets it on the UI
     * thread. A cancelled task sets nothing.
     */
    private class BitmapWorkerTask extends AsyncTask<Void, Void, BitmapDrawable> {

        private final String mUrl;
        private final IpTile mTile;

        BitmapWorkerTask(String url, IpTile tile) {
            mUrl = url;
            mTile = tile;
        }

        @Override
        protected BitmapDrawable doInBackground(Void... params) {
            synchronized (mPauseWorkLock) {
                while (mPauseWork && !isCancelled()) {
                    try {
                        mPauseWorkLock.wait();
                    } catch (InterruptedException e) {
                        // cancelled: the loop ends
                    }
                }
            }
            if (isCancelled() || mExitTasksEarly) {
                return null;
            }
            Bitmap bitmap = processBitmap(mUrl);
            if (bitmap == null) {
                return null;
            }
            BitmapDrawable value = new BitmapDrawable(mResources, bitmap);
            mImageCache.addBitmapToMemCache(mUrl, value);
            return value;
        }

        @Override
        protected void onPostExecute(BitmapDrawable value) {
            if (value != null) {
                setTileImage(mTile, value);
            }
        }
    }
}
