/*
 * Builds and places one map popup balloon. A full constructor inflates a caller-given layout into
 * the view, fills the title, snippet and optional website and email fields, hides any whose text
 * is null, and wires both the detail button and a gesture detector to the callback. The owning
 * layer stores a metric anchor with setMetricPosition; calcPosition then turns it into pixels for
 * the current bounds, and setPosition lays the view out with its bottom centre on that point.
 * Every gesture hands the POI that created the popup to the callback.
 */
package pt.qualevel.ipmaps.layers.popuplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import pt.qualevel.ipmaps.controllers.IpMapView;
import pt.qualevel.ipmaps.layers.IpBounds;
import pt.qualevel.ipmaps.layers.poislayer.Poi;
import pt.qualevel.ipmaps.utilities.logs.L;

public class PopUpView extends FrameLayout{
    // ===========================================================
    // Constants
    // ===========================================================
    private static final String CLASS_IDENTIFIER = PopUpView.class.getSimpleName();

    // ===========================================================
    // Fields
    // ===========================================================
    // XY position to paint the balloon view
    private int xx0;
    /**
     * Together with xx0 these hold the box last given to layout in setPosition (left, top, right
     * and bottom), which PopUpsLayer reads back to decide whether to pan the map.
     */
    private int yy0;
    private int xx1;
    private int yy1;

    // Metric position
    private double xm;
    /**
     * The anchor is in the same map units as IpBounds. It is set by setMetricPosition and
     * converted to pixels on every calcPosition call.
     */
    private double ym;

    // Balloon default icon height
    private int iconHeight;

    // Poi that created this popup
    private Poi callerPoi;

    // listener
    private PopUpButtonPressedInterface popUpButtonPressedCallback = null;
    /**
     * Both full constructors hide it. Only setDetailImageViewVisibility shows it again.
     */
    private ImageView detailImage;
    private ImageView button;
    private TextView title;
    private TextView snippet;
    private TextView website;
    private TextView email;
    /**
     * Turns raw touches from onTouchEvent into the press, long-press and double-tap calls of
     * GestureListener.
     */
    private GestureDetector gestureScanner;

    // ===========================================================
    // Constructors
    // ===========================================================
    public PopUpView (Context context) {
        // Inflates nothing and sets no fields, so the child views, callback and gesture detector
        // all stay null.
        super(context);
    }

    /**
     * Constructor for a popUp balloon with no website and email texts fields
     * @param context
     * @param callerPoi_ Poi invoking the creation of this object
     * @param callback Callback for the popUp buttons calls, such as the details field, etc
     * @param pinIcon
     * @param titleString
     * @param snippetString
     * @param balloonResourceId
     * @param detailImageId
     * @param titleId
     * @param snippetId
     * @param balloonDetailButtonId
     */
    public PopUpView (
            Context context,
            Poi callerPoi_,
            PopUpButtonPressedInterface callback,
            Bitmap pinIcon,
            String titleString,
            String snippetString,
            int balloonResourceId,
            int detailImageId,
            int titleId,
            int snippetId,
            int balloonDetailButtonId
            )
    {
        super (context);
        setVisibility (VISIBLE);

        callerPoi = callerPoi_;

        LayoutInflater inflater = (LayoutInflater)context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root attaches the layout's views as children. That is what
        // lets the findViewById calls below find the ids passed in.
        inflater.inflate (balloonResourceId, this);

        title = (TextView) this.findViewById (titleId);
        snippet = (TextView) this.findViewById (snippetId);

        popUpButtonPressedCallback = callback;
        detailImage = (ImageView) this.findViewById (detailImageId);
        // Stays hidden until setDetailImageViewVisibility(true) is called.
        detailImage.setVisibility (GONE);
        title.setText (titleString);

        // A null snippet sets its view to GONE, so it takes no space in the balloon.
        if (snippetString != null) {
            snippet.setText (snippetString);
        }else {
            snippet.setVisibility (GONE);
        }

        // If the layout has no view with balloonDetailButtonId, findViewById returns null and the
        // visibility call throws. The catch logs this and the popup is built without a button.
        try {
            button = (ImageView)this.findViewById (balloonDetailButtonId);

            // if no callback has been defined for the click on the button, hide it
            if (callback == null) {
                button.setVisibility (GONE);
            }else {
                button.setVisibility (VISIBLE);
                // The listener reads the callback field at click time and passes along the POI
                // that created this popup.
                button.setOnClickListener (new OnClickListener() {
                    public void onClick (View v) {
                        popUpButtonPressedCallback.popUpDetailRequest (callerPoi);
                    }
                });
            }
        }catch (Exception e1) {
            L.d (CLASS_IDENTIFIER, " - - - - - - - - - - - - - - - -   button == null");
        }

        // pinIcon must not be null. Its height is what calcPosition later uses to lift the balloon
        // above the pin.
        this.iconHeight = pinIcon.getHeight();
        GestureListener gesturesListener = new GestureListener();
        gestureScanner = new GestureDetector (context, gesturesListener);
    }

    /**
     * Builds the popup the same way as the constructor above. It adds website and email fields
     * that, like the snippet, are hidden when their string is null.
     */
    public PopUpView (
            Context context,
            Poi callerPoi_,
            PopUpButtonPressedInterface callback,
            Bitmap pinIcon,
            String titleString,
            String snippetString,
            String websiteString,
            String emailString,
            int balloonResourceId,
            int detailImageId,
            int titleId,
            int snippetId,
            int websiteId,
            int emailId,
            int balloonDetailButtonId
            )
    {
        super (context);
        setVisibility (VISIBLE);

        callerPoi = callerPoi_;

        LayoutInflater inflater = (LayoutInflater)context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate (balloonResourceId, this);

        title = (TextView) this.findViewById (titleId);
        snippet = (TextView) this.findViewById (snippetId);
        // The website and email ids must exist in the inflated layout. A null lookup fails at
        // setText or setVisibility below, where no catch applies.
        website = (TextView) this.findViewById (websiteId);
        email = (TextView) this.findViewById (emailId);

        popUpButtonPressedCallback = callback;
        detailImage = (ImageView) this.findViewById (detailImageId);
        detailImage.setVisibility (GONE);

        title.setText (titleString);

        if (snippetString != null) {
            snippet.setText (snippetString);
        }else {
            snippet.setVisibility (GONE);
        }

        if (websiteString != null) {
            website.setText (websiteString);
        }else {
            website.setVisibility (GONE);
        }

        if (emailString != null) {
            email.setText (emailString);
        }else {
            email.setVisibility (GONE);
        }

        try {
            button = (ImageView)this.findViewById (balloonDetailButtonId);

            // if no callback has been defined for the click on the button, hide it
            if (callback == null) {
                button.setVisibility (GONE);
            }else {
                button.setVisibility (VISIBLE);
                button.setOnClickListener (new OnClickListener() {
                    public void onClick (View v) {
                        popUpButtonPressedCallback.popUpDetailRequest (callerPoi);
                    }
                });
            }
        }catch (Exception e1) {
            L.d (CLASS_IDENTIFIER, " - - - - - - - - - - - - - - - -   button == null");
        }

        this.iconHeight = pinIcon.getHeight();
        GestureListener gesturesListener = new GestureListener();
        gestureScanner = new GestureDetector (context, gesturesListener);
    }

    // ===========================================================
    // Getter & Setter
    // ===========================================================
    public ImageView getDetailImage () {
        return detailImage;
    }

    /**
     * Only the field reference is swapped; the view already in the inflated layout is neither
     * removed nor replaced. invalidate then asks for a redraw.
     */
    public void setDetailImageView (ImageView image) {
        this.detailImage = image;
        this.invalidate();
    }

    public void setDetailImageViewVisibility (boolean visible) {
        // Does nothing when no detail image is held.
        if (detailImage != null) {
            detailImage.setVisibility (visible?VISIBLE:GONE);
        }
    }

    /**
     * Must be called before calcPosition; until then both coordinates are 0.
     */
    public void setMetricPosition (double xm_, double ym_) {
        this.xm = xm_;
        this.ym = ym_;
    }

    /**
     * Converts the metric anchor to pixels relative to the top-left of bounds, using the same x
     * and y formulas as PoisLayer.draw so the balloon lines up with the drawn POI.
     */
    public void calcPosition (IpBounds bounds, float resolution) {
        float xx, yy;
        float centerOffsetY;

        float bitmapOffset = (float) (this.getXm() - bounds.getLeft());
        // Map units from the left edge, divided by units per pixel, times the screen scale factor.
        // With left 1000, xm 1050, resolution 0.5 and scaleFactor 1, xx is 100.
        xx = (float) (bitmapOffset / resolution * IpMapView.scaleFactor);
        centerOffsetY = 0.0f;

        // A POI without its own offset is drawn half its icon height lower, so the anchor is moved
        // down by the same amount.
        if (!this.callerPoi.hasOffset())
            centerOffsetY = ((callerPoi.getIconBitmap().getHeight() >> 1) * resolution);

        // Subtracting iconHeight*resolution/scaleFactor before the final scaling lifts the point
        // by exactly iconHeight pixels. With top 2000, ym 1900, resolution 0.5, scaleFactor 1, a
        // 40 px POI icon and a 40 px pin, the result is (100 + 10 - 20) / 0.5 = 180: 200 px down,
        // 20 px for the half icon, then 40 px back up.
        yy = (float) ((float) ((bounds.getTop() - this.getYm()) + centerOffsetY - (iconHeight*resolution)/IpMapView.scaleFactor) / resolution * IpMapView.scaleFactor);

        // The int casts truncate toward zero, so fractional pixels are dropped.
        this.setPosition ((int)xx, (int)yy);
    }

    /**
     * The point (xx_, yy_) becomes the popup's bottom centre: half the current width on either
     * side and the full height above. For example, width 200 and height 80 at (300, 180) give left
     * 200, top 100, right 400 and bottom 180. Before the view has been measured, its width and
     * height are 0, so the box is the single point.
     */
    public void setPosition (int xx_, int yy_) {
        int w1 = this.getWidth() >> 1;

        // Update init position
        this.xx0 = xx_ - w1;
        this.yy0 = yy_ - getHeight();

        // Update final position
        this.xx1 = xx_ + w1;
        this.yy1 = yy_;

        // layout places the view directly, without a parent layout pass. The map is then
        // invalidated through its static instance so it redraws around the moved popup.
        this.layout (xx0, yy0, xx1, yy1);
        this.invalidate();
        IpMapView.getInstance().invalidate();

    }

    public int getStartX () {
        return xx0;
    }

    public int getStartY () {
        return yy0;
    }

    public int getEndX () {
        return xx1;
    }

    public int getEndY () {
        return yy1;
    }

    public double getXm () {
        return xm;
    }

    public double getYm () {
        return ym;
    }

    public TextView getTitle () {
        return title;
    }

    public void setTitle (TextView title) {
        this.title = title;
    }

    public TextView getSnippet () {
        return snippet;
    }

    public void setSnippet (TextView snippet) {
        this.snippet = snippet;
    }

    public TextView getWebsite() {
        return this.website;
    }

    public void setWebsite(TextView website) {
        this.website = website;
    }

    public TextView getEmail() {
        return this.email;
    }

    public void setEmail(TextView email) {
        this.email = email;
    }

    // ===========================================================
    // Adapters - Listeners to events
    // ===========================================================
    public boolean onTouchEvent (MotionEvent event) {
        // Every touch on the balloon goes through the detector. Its result tells Android whether
        // the event was consumed.
        return gestureScanner.onTouchEvent (event);
    }

    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================

    // Forwards gestures on the popup to the registered callback
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown (MotionEvent e) {
            // onDown fires on every press, so the detail request is always sent first; any
            // long-press or double-tap call comes after it.
            if (popUpButtonPressedCallback != null) {
                popUpButtonPressedCallback.popUpDetailRequest (callerPoi);
            }
            // Returning true keeps the detector receiving the rest of the gesture, which long
            // press and double tap rely on.
            return true;
        }

        @Override
        public void onLongPress (MotionEvent event) {
            if (popUpButtonPressedCallback != null) {
                popUpButtonPressedCallback.popUpLongTouch(callerPoi);
            }
        }

        @Override
        public boolean onDoubleTap (MotionEvent e) {
            if (popUpButtonPressedCallback != null) {
                popUpButtonPressedCallback.popUpDoubleTouch(callerPoi);
            }
            // Returning false reports the double tap to the detector as not consumed.
            return false;
        }
    }
}
