package pt.solnonix.android.visitportugal.ar;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Camera preview under the augmented-reality overlay. The view opens the camera itself once its
 * surface exists, sizes the preview to the surface through CameraParametersHelper and starts it;
 * stopCamera ends the preview and releases the camera, which also happens when the surface goes.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {

	private Camera mCamera;

	public CameraView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mCamera = Camera.open();
		try {
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// The camera's sizes are landscape ones, so in portrait the preview is turned a quarter and
		// sized with the surface's sides swapped.
		mCamera.stopPreview();
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mCamera.setDisplayOrientation(90);
			CameraParametersHelper.setCameraParameters(mCamera, height, width);
		} else {
			CameraParametersHelper.setCameraParameters(mCamera, width, height);
		}
		mCamera.startPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stopCamera();
	}

	/**
	 * Does nothing when the camera is not open: before the surface exists, or once stopped.
	 */
	public void stopCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}
}
