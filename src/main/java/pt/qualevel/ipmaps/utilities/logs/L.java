/*
 * Static logging helpers that prefix each message with the caller's class name and send it to
 * Android Log under one shared tag. The debug methods also require the configured level to equal
 * Log.DEBUG, while the other methods log whenever the global switch is on.
 */
package pt.qualevel.ipmaps.utilities.logs;

import android.util.Log;

import pt.qualevel.ipmaps.utilities.app.AppConstants;

public class L {

    private static final boolean SHOULD_LOG = true;

    private static final String TAG = "###";
    private static final int LEVEL = AppConstants.LOG_LEVEL;

    private L() {
    }

    public static void d(String className, String log) {
        if (SHOULD_LOG)
            if (LEVEL == Log.DEBUG)
                Log.d(TAG, className + ": " + log);
    }
    /**
     * The class name and message are joined first and then used as the format string, so a percent
     * sign in either one is read as a format specifier.
     */
    public static void d(String className, String log, Object... args) {
        if (SHOULD_LOG)
            if (LEVEL == Log.DEBUG)
                Log.d(TAG, String.format(className + ": " + log, args) );
    }
    public static void e(String className, String log) {
        if (SHOULD_LOG)
            Log.e(TAG, className + ": " +log);
    }
    public static void i(String className, String log) {
        if (SHOULD_LOG)
            Log.i(TAG, className + ": " +log);
    }

    public static void w(String className, String log) {
        if (SHOULD_LOG)
            Log.w(TAG, className + ": " +log);
    }

    public static void v(String className, String log) {
        if (SHOULD_LOG)
            Log.v(TAG, className + ": " +log);
    }

}
