package pt.solnonix.android.visitportugal.requesters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows images from URLs in ImageViews. An image already loaded is shown at once from memory;
 * otherwise the placeholder is shown at once and the image is loaded off the UI thread from the disk cache (the LazyList folder, where the offline media bundle is
 * unzipped too, one file per URL named by the URL's hashCode) or downloaded and stored there, and
 * scaled down towards the maximum size when one is set. The settings are static and are read by
 * each DisplayImage call, so callers set them just before it.
 */
public class ImageRequester {

	private static Context mContext;
	private static int mMaxWidth;
	private static int mMaxHeight;
	private static int mPlaceholder;

	/**
	 * The images loaded so far, by URL and maximum size (a smaller maximum decodes a smaller
	 * image), so that a list that binds its rows again on each layout pass shows them at once
	 * instead of loading them again.
	 */
	private static LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};

	/**
	 * The URL each view waits for: a recycled list row that was given a newer URL ignores the
	 * older image.
	 */
	private static Map<ImageView, String> mViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	private ImageRequester() {
	}

	public static void setContext(Context context) {
		mContext = context;
	}

	/**
	 * 0 or less means no limit, as do layout sizes such as MATCH_PARENT.
	 */
	public static void setMaxWidth(int maxWidth) {
		mMaxWidth = maxWidth;
	}

	public static void setMaxHeight(int maxHeight) {
		mMaxHeight = maxHeight;
	}

	public static void setPlaceholder(int placeholder) {
		mPlaceholder = placeholder;
	}

	public static void DisplayImage(String url, ImageView imageView) {
		mViews.put(imageView, url);
		String key = url + "@" + mMaxWidth + "x" + mMaxHeight;
		Bitmap bitmap = mMemoryCache.get(key);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		Resources res = mContext.getResources();
		imageView.setImageDrawable(new BitmapDrawable(res, BitmapFactory.decodeResource(res, mPlaceholder)));
		new ImageLoader(url, key, imageView, mMaxWidth, mMaxHeight).execute();
	}

	private static class ImageLoader extends AsyncTask<Void, Void, Bitmap> {

		private String mUrl;
		private String mKey;
		private ImageView mImageView;
		private int mWidth;
		private int mHeight;

		ImageLoader(String url, String key, ImageView imageView, int width, int height) {
			mUrl = url;
			mKey = key;
			mImageView = imageView;
			mWidth = width;
			mHeight = height;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			File file = new File(Environment.getExternalStorageDirectory() + "/LazyList/", String.valueOf(mUrl.hashCode()));
			if (!file.exists()) {
				try {
					file.getParentFile().mkdirs();
					InputStream in = new URL(mUrl).openStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					int count;
					while ((count = in.read(buffer)) != -1) {
						out.write(buffer, 0, count);
					}
					out.close();
					in.close();
				} catch (IOException e) {
					// a partly written file would be taken for the image next time
					file.delete();
					return null;
				}
			}

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), options);
			// Halves the size while the image stays at least as large as the maximum.
			int scale = 1;
			if (mWidth > 0 && mHeight > 0) {
				while (options.outWidth / (scale * 2) >= mWidth && options.outHeight / (scale * 2) >= mHeight) {
					scale *= 2;
				}
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = scale;
			return BitmapFactory.decodeFile(file.getPath(), options);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null) {
				mMemoryCache.put(mKey, bitmap);
			}
			if (bitmap != null && mUrl.equals(mViews.get(mImageView))) {
				mImageView.setImageBitmap(bitmap);
			}
		}
	}
}
