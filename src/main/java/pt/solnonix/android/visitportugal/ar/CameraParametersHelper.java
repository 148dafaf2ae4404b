package pt.solnonix.android.visitportugal.ar;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Chooses a camera preview size and format. It uses the query methods when they can be found and
 * otherwise falls back to 240x160 and NV21.
 */
public class CameraParametersHelper {

	/* Allowed deviation between the screen's aspect ratio and a preview size's aspect ratio */
	private static final double epsilon = 0.17;

	/* version specific camera methods, looked up by reflection */
	private static Method getSupportedPreviewSizes = null;

	private static Method getSupportedPreviewFormats = null;

	static {
		initCompatibility();
	};

	/**
	 * The methods are looked up once, at class load. A null field sends setCameraParameters down
	 * its fallback branch.
	 */
	private static void initCompatibility() {
		try {
			getSupportedPreviewSizes = Camera.Parameters.class.getMethod("getSupportedPreviewSizes", new Class[] {});

		} catch (NoSuchMethodException nsme) {
			/* failure, must be older device */
		}

		try {
			getSupportedPreviewFormats = Camera.Parameters.class.getMethod("getSupportedPreviewFormats", new Class[] {});

		} catch (NoSuchMethodException nsme) {
			/* failure, must be older device */
		}
	}

	/**
	 * Queries the camera parameters to get the supported preview sizes. From this list the size is chosen that fits
	 * best to the supplied width and height. If nothing can be found defaults are used. If possible the PreviewFormat
	 * is set to a best supported one as well.
	 * 
	 * 
	 * @param camera
	 * @param width
	 * @param height
	 */
	public static void setCameraParameters(Camera camera, int width, int height) {

		Parameters params;

		if (getSupportedPreviewSizes != null) {
			params = camera.getParameters();
			try {

				// A result that is not a List, including null, skips the size step entirely.
				Object pvSizes = getSupportedPreviewSizes.invoke(params, new Object[] {});
				if (pvSizes instanceof List<?>) {
					@SuppressWarnings("unchecked")
					List<Size> supportedSizes = (List<Size>) pvSizes;

					Size s = getOptimalPreviewSize(supportedSizes, width, height);
					Size curSize = params.getPreviewSize();

					// Parameters are applied only when the size differs. A failed setParameters is
					// logged so that the format step still runs.
					if (s.height != curSize.height || s.width != curSize.width) {
						Log.d("AndAR", "'query preview sizes' available, setting size to: " + width + " x " + height);
						params.setPreviewSize(s.width, s.height);
						try{
							camera.setParameters(params);
						}catch(RuntimeException e){
							e.printStackTrace();
						}
						
					}
				}

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} else { /* sizes can not be queried, must assume size */
			params = camera.getParameters();
			Size curSize = params.getPreviewSize();
			// The fallback is 240 wide by 160 high.
			if (160 != curSize.height || 240 != curSize.width) {
				params.setPreviewSize(240, 160);
				try{
					camera.setParameters(params);
				}catch(RuntimeException e){
					e.printStackTrace();
				}			}
		}

		if (getSupportedPreviewFormats != null) {
			// The parameters are read again so the format change starts from whatever size the
			// camera accepted.
			params = camera.getParameters();
			try {

				@SuppressWarnings("unchecked")
				List<Integer> pvFormats = (List<Integer>) getSupportedPreviewFormats.invoke(params, new Object[] {});
				if (pvFormats != null) {
					int format = getBestSupportedFormat(pvFormats);
					if (format != -1) {
						params.setPreviewFormat(format);
						try{
							camera.setParameters(params);
						}catch(RuntimeException e){
							e.printStackTrace();
						}					}
				}

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} else { /* formats can not be queried, must assume format */
			params = camera.getParameters();
			if (params.getPreviewFormat() != ImageFormat.NV21) {
				params.setPreviewFormat(ImageFormat.NV21);
				try{
					camera.setParameters(params);
				}catch(RuntimeException e){
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns the best supported format for the preview images from a given list of possible formats:
	 * NV21 if present, otherwise NV16, otherwise -1.
	 * 
	 * @param listOfFormats
	 *            a list of possible formats
	 * @return the best supported format
	 */
	public static int getBestSupportedFormat(List<Integer> listOfFormats) {
		int bestFormat = -1;
		// NV21 ends the search at once, while NV16 is only remembered. So [NV16, NV21] yields
		// NV21, and a list with neither yields -1.
		for (Integer format : listOfFormats) {
			/* first choice */
			if (format == ImageFormat.NV21) {
				bestFormat = ImageFormat.NV21;
				break;
			}
			/* fallback choice */
			if (format == ImageFormat.NV16) {
				bestFormat = ImageFormat.NV16;
			}

		}

		return bestFormat;
	}

	@SuppressWarnings("boxing")
	public static Size getOptimalPreviewSize(List<Camera.Size> supportedSizes, int w, int h) {
		/*
		 * Picks the smallest size whose aspect ratio is within epsilon of the requested one.
		 */
		double targetRatio = (double) w / h;
		Size optimalSize = null;

		for (Size size : supportedSizes) {
			// Example: for 800x480 the target is 1.667. A 640x480 size (1.333, off by 0.333) is
			// rejected, while 480x320 (1.5, off by 0.167) is accepted.
			double ratio = (double) size.width / size.height;
			if (Math.abs(targetRatio - ratio) < epsilon) {
				if (optimalSize != null) {
					// A size replaces the current pick only if it is strictly smaller in both
					// width and height. On ties, or when it is smaller in just one dimension, the
					// earlier size stays.
					if (!(optimalSize.height > size.height && optimalSize.width > size.width)) {
						continue;
                    } else {
						optimalSize = size;
					}
				} else {
					optimalSize = size;
				}

			}
		}

		/* if nothing was optimal at all pick the smallest */
		if (optimalSize == null) {
			// This uses the same both-dimensions rule as getSmallestSize. An empty list leaves the
			// result null.
			for (Size size : supportedSizes) {
				if (optimalSize != null) {
					if (optimalSize.height > size.height && optimalSize.width > size.width) {
						optimalSize = size;
					}
                } else {
					optimalSize = size;
				}
			}
		}

		return optimalSize;
	}

	/**
	 * Checks if a certain size is in a given list of sizes.
	 * 
	 * @param sizes
	 * @param size
	 * @return <code>true</code> if that size can be found in the list
	 */
	public static boolean containsSize(List<Camera.Size> sizes, Camera.Size size) {
		boolean contains = false;
		for (Size currSize : sizes) {
			if (currSize.width == size.width && currSize.height == size.height) {
				contains = true;
				break;
			}
		}
		return contains;
	}

	/**
	 * Get the smallest size of the given list.
	 * 
	 * @param sizes
	 * @return the smallest size
	 */
	public static Size getSmallestSize(List<Size> sizes) {
		// Returns null for an empty list. Among sizes not smaller in both dimensions, the first
		// one seen is kept.
		Camera.Size optimalSize = null;
		for (Size size : sizes) {
			if (optimalSize != null) {
				if (optimalSize.height > size.height && optimalSize.width > size.width) {
					optimalSize = size;
				}
            } else {
				optimalSize = size;
			}
		}
		return optimalSize;
	}
}
