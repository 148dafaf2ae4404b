/*
 * Keeps at most one popup balloon over the map, tied to the POI that opened it. addNewPopUp builds
 * a PopUpView from the stored layout and view ids and adds it to the map view's RelativeLayout.
 * draw repositions the popup on every frame and, on the first frame after an add, pans the bounds
 * to bring it on screen. removePopUp and cleanPopUps detach it again. They rely on parentLayout,
 * which only addNewPopUp sets, and the popup getters and setters dereference balloon, so they need
 * a popup to be open.
 */
package pt.qualevel.ipmaps.layers.popuplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import pt.qualevel.ipmaps.controllers.IpMapView;
import pt.qualevel.ipmaps.layers.IpBounds;
import pt.qualevel.ipmaps.layers.IpLayer;
import pt.qualevel.ipmaps.layers.poislayer.Poi;
import pt.qualevel.ipmaps.utilities.logs.L;

public class PopUpsLayer extends IpLayer
{
	// ===========================================================
	// Constants
	// ===========================================================
	private static final String CLASS_IDENTIFIER = PopUpsLayer.class.getSimpleName();

	// ===========================================================
	// Fields
	// ===========================================================
	private IpBounds bounds;
	/**
	 * The popup on show, or null when none is open. callerPoi records its POI and decides in
	 * addNewPopUp whether a new popup is built.
	 */
	private PopUpView balloon;
	/**
	 * Set on each add so that the next draw checks, once, whether the popup is off screen.
	 */
	private boolean newPopUp;
	private Poi callerPoi;

	// Config.
	private int balloon_main_layout;
	private int balloonLayoutResourceId, balloonDetailImageId, balloonTitleId, balloonSnippetId, balloonDetailButtonId;
	private int balloonWebsiteId;
	private int balloonEmailId;

	/**
	 * Taken from the map view in addNewPopUp. removePopUp depends on it, so a removal needs an
	 * earlier add.
	 */
	private RelativeLayout parentLayout;
	private IpMapView ipMapViewInstance;
	/**
	 * Limits draw to invalidating the map at most once per popup. removePopUp clears it.
	 */
	private boolean mIsAlreadyDrawn = false;

	// ===========================================================
	// Constructors
	// ===========================================================

	public PopUpsLayer (IpMapView ipMapView, IpBounds bounds_, int balloonLayoutResourceId_, int ballonDetailImageId_, int balloonTitleId_, int balloonSnippetId_, int balloonDetailButtonId_) {
		this.bounds = bounds_;
		this.ipMapViewInstance = ipMapView;
		this.balloonLayoutResourceId = balloonLayoutResourceId_;
		this.balloonDetailImageId = ballonDetailImageId_;
		this.balloonTitleId = balloonTitleId_;
		this.balloonSnippetId = balloonSnippetId_;
		this.balloonDetailButtonId = balloonDetailButtonId_;
	}
	
		public PopUpsLayer (IpMapView ipMapView, IpBounds bounds_, int balloonLayoutResourceId_, int ballonDetailImageId_, int balloonTitleId_, int balloonSnippetId_, int balloonWebsiteId_, int balloonEmailId_,int balloonDetailButtonId_) {
			this.bounds = bounds_;
			this.ipMapViewInstance = ipMapView;
			this.balloonLayoutResourceId = balloonLayoutResourceId_;
			this.balloonDetailImageId = ballonDetailImageId_;
			this.balloonTitleId = balloonTitleId_;
			this.balloonSnippetId = balloonSnippetId_;
			this.balloonWebsiteId = balloonWebsiteId_;
			this.balloonEmailId = balloonEmailId_;
			this.balloonDetailButtonId = balloonDetailButtonId_;
		}

	// ===========================================================
	// Getter & Setter
	// ===========================================================
	public ImageView getPopUpImageView () {
		// Needs an open popup, because balloon is null before the first add and after removal.
		return balloon.getDetailImage();
	}

	public void setPopUpImageView (ImageView imageView) {
		balloon.setDetailImageView (imageView);
	}

	public void setDetailImageViewVisibility (boolean visible) {
		balloon.setDetailImageViewVisibility (visible);
	}

	public PopUpView getPopUp () {
		return balloon;
	}

	public void setPopUp (PopUpView balloon) {
		this.balloon = balloon;
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	public boolean addNewPopUp (Poi caller, Context context, PopUpButtonPressedInterface callback, IpMapView mapView, String title, String snippet, String website, String email, Bitmap pinIcon, double xm, double ym) {
		// Returns true when a new popup was attached. Returns false when caller is the POI already
		// shown.
		boolean added;

		// If new POI to link to a popup, remove the old
		if (callerPoi != caller) {
			// The comparison is by reference, so only the same Poi object counts as already shown.
			// The old popup is detached first, so at most one is ever in the layout.
			if (balloon != null) {
				removePopUp (balloon);
			}

			callerPoi = caller;
			balloon = new PopUpView (
					context,
					caller,
					callback,
					pinIcon,
					title, snippet,
					this.balloonLayoutResourceId,           // R.layout.ballon,
					this.balloonDetailImageId,             // R.id.detailImage,
					this.balloonTitleId,                   // R.id.title,
					this.balloonSnippetId,                 // R.id.snippet,
					this.balloonDetailButtonId             // R.id.ballonDetailButton
					);

			// Setting it to VISIBLE so the layout and the view can have
			// their content loaded on the draw
			this.balloon.setVisibility (View.VISIBLE);
			// Only the metric anchor is stored here. The pixel position is worked out on the next
			// draw through calcPosition.
			this.balloon.setMetricPosition (xm, ym);

			// The map's main layout must be a RelativeLayout
			parentLayout = mapView.getLayout();
			// Wrap-content lets the balloon take the size of its inflated layout. Its place is
			// then set by PopUpView.setPosition, not by layout rules.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			parentLayout.addView (balloon, params);
			newPopUp = true;
			added = true;
		}

		// the popUp was made from the same poi
		else {
			// Update view
			parentLayout.invalidate();
			// No new view is made for the same POI, and parentLayout is still the one set by the
			// earlier add.
			added = false;
		}

		return added;
	}

	public void removePopUp (PopUpView balloon) {
		L.i (CLASS_IDENTIFIER, "Removing popup...");
		// The balloon argument is the view detached here. The layer's own popup reference and
		// callerPoi are cleared regardless.
		parentLayout.removeView (balloon);
		parentLayout.invalidate();
		this.balloon = null;
		callerPoi = null;
		// Reset so that the next popup's first draw invalidates the map again.
		this.mIsAlreadyDrawn = false;
	}

	public void cleanPopUps () {
		if (balloon != null) {
			removePopUp (balloon);
		}
	}

	// ===========================================================
	// Methods
	// ===========================================================
	@Override
	public void draw (Canvas c, int zoom, float resolution) {
		if (balloon != null) {
			// Calc pixel position of the balloon
			balloon.calcPosition (bounds, resolution);
			balloon.invalidate();

			// Runs once per new popup. Each edge check pans by the overflow plus a 10 px margin.
			// With bounds width 480, an end x of 500 moves by 30; a start x of -20 moves by -30; a
			// start y of -15 moves by (0, -25).
			if (newPopUp) {
				newPopUp = false;

				// Move the bounds if the popUp window is out of them
				if (balloon.getEndX() > bounds.getWidth())
					bounds.moveByPixels (balloon.getEndX() - bounds.getWidth() + 10, 0);
				if (balloon.getStartX() < 0)
					bounds.moveByPixels (balloon.getStartX() - 10, 0);
				if (balloon.getStartY() < 0){
					bounds.moveByPixels (0, balloon.getStartY() - 10);
				}

				if(!mIsAlreadyDrawn) {
					// The pan only changes bounds, so the map is invalidated once to redraw at the
					// new position.
					ipMapViewInstance.invalidate();
					mIsAlreadyDrawn = true;
				}
			}
		}
	}

	// ===========================================================
	// Adapters - Listeners to events 
	// ===========================================================
	public boolean onLongPress (
			final IpMapView mapView,
			int xx, int yy,
			int zoom, float resolution,
			Context context
			)
	{
		// Reports every long press as handled without acting on it.
		return true;
	}

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================
}
