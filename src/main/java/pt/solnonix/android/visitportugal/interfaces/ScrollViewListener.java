/*
 * Receives an ExtendedScrollView together with its new x and y and its old x and y scroll
 * positions.
 */
package pt.solnonix.android.visitportugal.interfaces;

import pt.solnonix.android.visitportugal.classes.ExtendedScrollView;

public interface ScrollViewListener {

    void onScrollChanged(ExtendedScrollView scrollView,
                         int x, int y, int oldx, int oldy);

}
