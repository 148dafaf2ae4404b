/*
 * Stand-in for Google Analytics' Tracker (a tracking service whose server is gone): it keeps the
 * calls that the app makes and sends nothing.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> hit) {
    }
}
