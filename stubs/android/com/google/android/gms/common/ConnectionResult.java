/*
 * Stand-in for Google Play services' ConnectionResult (Play services need their app on a device,
 * which is not here): only the status that the app compares with.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
