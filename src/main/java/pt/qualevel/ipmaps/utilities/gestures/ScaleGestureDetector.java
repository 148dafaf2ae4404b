/*
 * Tracks a two-finger gesture and turns finger movement into pan offsets for a listener.
 * onTouchEvent starts a gesture when a second pointer goes down and onScaleBegin accepts it. While
 * both fingers stay down, it reports how far the midpoint between them moved, divided by the
 * current spread relative to the starting spread. Two pointer-up flags record lifted fingers. Once
 * both are set, or the event is cancelled, onScaleEnd fires and the state resets.
 */
package pt.qualevel.ipmaps.utilities.gestures;

import android.content.Context;
import android.view.MotionEvent;

import pt.qualevel.ipmaps.utilities.logs.L;

public class ScaleGestureDetector implements IScaleGesture {

    private static final String CLASS_IDENTIFIER = ScaleGestureDetector.class.getSimpleName();

    /**
     * Current finger distance divided by the distance at gesture start, so 1 means unchanged and 2
     * means twice as far apart.
     */
    private float scaleFactor;
    /**
     * Set as fingers lift. No onScale is sent once either flag is set, and the gesture ends when
     * both are.
     */
    private boolean mPointerOneUp;
    private boolean mPointerTwoUp;
    private double startDistance;
    /**
     * Midpoint of the two pointers, overwritten on each move so that each onScale reports only the
     * shift since the previous event.
     */
    private int startCenterX, startCenterY;

    private OnScaleGestureListener mListener;

    private boolean mGestureInProgress;

    /**
     * Copy taken at gesture start and recycled by reset.
     */
    private MotionEvent mPrevEvent;
    private MotionEvent mCurrEvent;

    public ScaleGestureDetector(Context context, OnScaleGestureListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        final int action = event.getAction();

        boolean handled = true;

        if (!mGestureInProgress) {

            // getAction keeps the pointer index in its upper bits, so these two constants match a
            // pointer going down at index 0 or index 1.
            if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_2_DOWN) {

                if (event.getPointerCount() >= 2) {
                    final int idx0;
                    final int idx1;
                    final int topId;
                    final int bottomId;

                    int rightId;
                    int leftId;
                    // Determinate right and left
                    if (event.getX(0) < event.getX(1)) {
                        leftId = 0;
                    } else {
                        leftId = 1;
                    }
                    if (leftId == 0) {
                        rightId = 1;
                    } else {
                        rightId = 0;
                    }

                    // Determinate top and bottom
                    if (event.getY(0) > event.getY(1)) {
                        bottomId = 0;
                    } else {
                        bottomId = 1;
                    }
                    if (bottomId == 0) {
                        topId = 1;
                    } else {
                        topId = 0;
                    }
                    // With pointers at (100,400) and (300,200): left is 0, right is 1, bottom is 0
                    // and top is 1. Width and height are then both 200, the start distance is
                    // about 282.8 and the center is (200,300).
                    idx0 = leftId;
                    idx1 = rightId;

                    final float width = event.getX(idx1) - event.getX(idx0);
                    final float height = event.getY(bottomId) - event.getY(topId);
                    // If both pointers start on the same spot this is 0. The later scale factor is
                    // then infinite or NaN, and the reported shift comes out 0.
                    startDistance = Math.sqrt((width * width) + (height * height));

                    mPointerOneUp = false;
                    mPointerTwoUp = false;

                    // Recycles any copied event from an earlier gesture before a new copy is
                    // taken.
                    reset();

                    mPrevEvent = MotionEvent.obtain(event);

                    int centerx = (int) (event.getX(idx0) + width / 2);
                    int centery = (int) (event.getY(topId) + height / 2);

                    startCenterX = centerx;
                    startCenterY = centery;

                    // If the listener returns false, the detector stays idle, so later events of
                    // this touch come through the start branch again.
                    mGestureInProgress = mListener.onScaleBegin(this, centerx, centery);
                }
            }
        } else {

            switch (action) {
                // The last finger lifting ends the gesture, whatever pointer-up events came
                // before.
                case MotionEvent.ACTION_UP:
                    mPointerOneUp = true;
                    mPointerTwoUp = true;

                    break;
                // Ends the gesture with gestureCanceled set to true, and nothing more is reported.
                case MotionEvent.ACTION_CANCEL:
                    mListener.onScaleEnd(this, true);
                    mGestureInProgress = false;
                    reset();
                    return handled;
                case MotionEvent.ACTION_POINTER_UP:
                    // The first pointer-up marks one finger and a second pointer-up marks both, so
                    // the gesture can end without ACTION_UP.
                    if (mPointerOneUp) {
                        mPointerTwoUp = true;
                    }
                    mPointerOneUp = true;

                    break;
                case MotionEvent.ACTION_POINTER_2_UP:
                    if (mPointerTwoUp) {
                        mPointerOneUp = true;
                    }
                    mPointerTwoUp = true;
                    break;
            }


            if (!mPointerOneUp && !mPointerTwoUp) {
                // Only the magnitude is used, so the sign of these index 0 minus index 1
                // differences does not matter.
                final float width = event.getX(0) - event.getX(1);
                final float height = event.getY(0) - event.getY(1);

                // new distance
                double newDistance = Math.sqrt((width * width) + (height * height));

                // Measured against the start distance, not against the previous event.
                scaleFactor = (float) (newDistance / startDistance);
                int rightId;
                int leftId;
                // Determinate right and left
                if (event.getX(0) < event.getX(1)) {
                    leftId = 0;
                } else {
                    leftId = 1;
                }
                if (leftId == 0) {
                    rightId = 1;
                } else {
                    rightId = 0;
                }

                // Determinate top and bottom
                int bottomId, topId;
                if (event.getY(0) > event.getY(1)) {
                    bottomId = 0;
                } else {
                    bottomId = 1;
                }
                if (bottomId == 0) {
                    topId = 1;
                } else {
                    topId = 0;
                }
                final float widthOld = event.getX(rightId) - event.getX(leftId);
                final float heightOld = event.getY(bottomId) - event.getY(topId);

                int centerx = (int) (event.getX(leftId) + widthOld / 2);
                int centery = (int) (event.getY(topId) + heightOld / 2);


                int movX, movY;

                // Positive when the midpoint moved left or up. Example: start center x 200, new
                // center x 180 and scaleFactor 2 give movX 20 and a reported dX of 10.
                movX = (startCenterX - centerx);
                movY = (startCenterY - centery);

                startCenterX = centerx;
                startCenterY = centery;
                L.d(CLASS_IDENTIFIER, "B " + movX + ":" + (int) (movX * (1 / scaleFactor)) + "        " + movY + ":" + (int) (movY * (1 / scaleFactor)));
                // Dividing by the scale factor shrinks the pan while the fingers are spread and
                // enlarges it while they are pinched. The listener's return value is ignored.
                mListener.onScale(this, (int) (movX * (1 / scaleFactor)), (int) (movY * (1 / scaleFactor)));
            }

            // Runs after the switch, so the lifting event itself ends the gesture.
            if (mPointerOneUp && mPointerTwoUp) {
                mListener.onScaleEnd(this, false);
                mGestureInProgress = false;
                reset();

            }

        }

        return handled;
    }

    /**
     * Last factor computed during a move. It stays readable after the gesture ends, until the next
     * move overwrites it.
     */
    public float getScaleFactor() {
        return scaleFactor;
    }

    private void reset() {
        // The null checks let reset run when no copy exists, as before the first gesture.
        if (mPrevEvent != null) {
            mPrevEvent.recycle();
            mPrevEvent = null;
        }
        if (mCurrEvent != null) {
            mCurrEvent.recycle();
            mCurrEvent = null;
        }
    }


    public boolean isInProgress() {
        return mGestureInProgress;
    }

    /**
     * onScaleBegin receives the start midpoint and decides whether tracking starts. onScale
     * receives the midpoint shift in pixels, scaled by the inverse factor. onScaleEnd reports
     * whether the gesture was cancelled.
     */
    public interface OnScaleGestureListener {
        boolean onScale(ScaleGestureDetector detector, int dX, int dY);

        boolean onScaleBegin(ScaleGestureDetector detector, int focusX, int focusY);

        void onScaleEnd(ScaleGestureDetector detector, boolean gestureCanceled);
    }
}
