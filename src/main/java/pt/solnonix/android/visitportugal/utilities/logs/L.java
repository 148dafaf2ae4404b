/*
 * Wraps android.util.Log so that every message goes out under one tag, with the caller's class
 * name as a prefix in the form "className: text". SHOULD_LOG is a compile-time switch that
 * silences every method. Debug output also requires LEVEL to equal Log.DEBUG, while e, i, w and v
 * ignore LEVEL.
 */
package pt.solnonix.android.visitportugal.utilities.logs;

import android.util.Log;

import pt.solnonix.android.visitportugal.utilities.app.AppConstants;

/**
 * Logs class for messages with levels of interest (e.g., ERROR, INFO, DEBUG).
 */
public class L {

    /* *********************************************************** *
     * *********************************************************** *
     *                             CONS
     * *********************************************************** *
     * *********************************************************** */

    private static final String TAG = "###";

    /* *********************************************************** *
     * *********************************************************** *
     *                            MEMBERS
     * *********************************************************** *
     * *********************************************************** */

    private static final boolean SHOULD_LOG = true;

    /**
     * Read once when L loads. AppConstants.LOG_LEVEL is not final, so this holds whatever value it
     * had at that moment.
     */
    private static final int LEVEL = AppConstants.LOG_LEVEL;

    /* *********************************************************** *
     * *********************************************************** *
     *                          W, D, I and E
     * *********************************************************** *
     * *********************************************************** */

    private L(){}

    /**
     * Send a DEBUG message.
     */
    public static void d(final String className, final String text) {
        if (!SHOULD_LOG) return;
        // This is an equality test, not a threshold, so a LEVEL of Log.VERBOSE also drops debug
        // lines.
        if (LEVEL == Log.DEBUG) {
            Log.d(TAG, className + ": " + text);
        }
    }

    /**
     * Send a Formatted DEBUG message.
     */
    public static void d(final String className, final String text, final Object... args) {
        if (!SHOULD_LOG) return;
        if (LEVEL == Log.DEBUG) {
            // className and text together form the format pattern, so any % in either is parsed as
            // a specifier. The args are formatted only when debug logging is on.
            Log.d(TAG, String.format(className + ": " + text, args));
        }
    }

    /**
     * Send an ERROR message
     */
    public static void e(final String className, final String text) {
        if (!SHOULD_LOG) return;
        // Always logged while SHOULD_LOG is true, whatever LEVEL holds. The same is true of i, w
        // and v.
        Log.e(TAG, className + ": " + text);
    }

    /**
     * Send an INFO message.
     */
    public static void i(final String className, final String text) {
        if (!SHOULD_LOG) return;
        Log.i(TAG, className + ": " + text);
    }

    /**
     * Send an WARN message.
     */
    public static void w(final String className, final String text) {
        if (!SHOULD_LOG) return;
        Log.w(TAG, className + ": " + text);
    }

    /**
     * Send an VERBOSE message.
     */
    public static void v(final String className, final String text) {
        if (!SHOULD_LOG) return;
        Log.v(TAG, className + ": " + text);
    }
}
