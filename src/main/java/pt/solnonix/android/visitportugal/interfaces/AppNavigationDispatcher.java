/*
 * Lets callers show a given fragment or start an activity from an Intent.
 */
package pt.solnonix.android.visitportugal.interfaces;

import android.app.Fragment;
import android.content.Intent;

public interface AppNavigationDispatcher {
    void dispatchFragment(Fragment fragment);
    void dispatchActivity(Intent intent);
}
