/*
 * Stand-in for Google Play services' availability check: the location stand-in in this folder
 * hands on to the device's LocationManager, so it is always available.
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
