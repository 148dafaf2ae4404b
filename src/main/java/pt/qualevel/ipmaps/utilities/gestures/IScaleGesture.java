/*
 * Lets touch events be fed to a detector that reports whether a gesture is active.
 */
package pt.qualevel.ipmaps.utilities.gestures;

import android.view.MotionEvent;

public interface IScaleGesture {

    public boolean onTouchEvent(MotionEvent event);

    public boolean isInProgress();

}
