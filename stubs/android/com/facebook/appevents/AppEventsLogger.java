/*
 * Stand-in for the Facebook SDK's app event logger (a tracking service that is not rebuilt
 * here): it keeps the call that the app makes and sends nothing.
 */
package com.facebook.appevents;

import android.content.Context;

public final class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(Context context, String applicationId) {
    }
}
