/*
 * Lets a screen follow this view's scroll position through one listener slot that it may set or
 * replace at any time.
 */
package pt.solnonix.android.visitportugal.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import pt.solnonix.android.visitportugal.interfaces.ScrollViewListener;

/**
 * A ScrollView that reports every scroll change to its ScrollViewListener, if one is set.
 */
public class ExtendedScrollView extends ScrollView {

    /**
     * Null until setScrollViewListener is called; only one listener is held, so a second call
     * replaces the first.
     */
    private ScrollViewListener scrollViewListener;

    public ExtendedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The base call runs first, so the view's own scroll handling is done before the listener
        // hears of the change.
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            // Passes this view along with the new and old offsets, so one listener can tell
            // several scroll views apart.
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
