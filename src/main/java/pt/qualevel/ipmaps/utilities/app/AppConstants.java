package pt.qualevel.ipmaps.utilities.app;

import android.os.Build;
import android.util.Log;

/**
 * Settings of the map library and checks of the platform version it runs on. Not instantiable.
 */
public final class AppConstants {

    /**
     * Level read by L: its debug messages are written only when this is Log.DEBUG.
     */
    public static final int LOG_LEVEL = Log.ERROR;

    private AppConstants() {
        // Hide the public constructor
    }

    /**
     * @return true on Android 4.1 (Jelly Bean) and later
     */
    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
