/*
 * Stand-in for the Facebook SDK (an ad and tracking service that is not rebuilt here): it keeps
 * the calls that the app makes and sends nothing.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
