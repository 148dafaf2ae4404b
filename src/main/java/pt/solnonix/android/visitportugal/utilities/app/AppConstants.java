/*
 * Static holder for app-wide flags and for lazily computed identity strings: the application
 * label, its version name and a User-Agent. getUserAgent calls the two other getters and combines
 * them with Build fields, screen size and locale. Each getter fills its public static field on the
 * first call and returns that cached value afterwards. Because of this caching, later changes in
 * orientation or locale do not show in the User-Agent.
 */
package pt.solnonix.android.visitportugal.utilities.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.Locale;

public final class AppConstants {

    /* *********************************************************** *
     * *********************************************************** *
     *                               DEBUG
     * *********************************************************** *
     * *********************************************************** */

    public static final boolean DEBUG = false;

    /* *********************************************************** *
     * *********************************************************** *
     *                            LANGUAGE
     * *********************************************************** *
     * *********************************************************** */

    public final static Locale DEFAULT_LOCALE = new Locale("EN");
    /**
     * Language code of the JVM default locale, lowercased, such as "en" or "pt".
     */
    public static final String getSystemLocale() {
        return Locale.getDefault().getLanguage().toLowerCase();
    }

    /* *********************************************************** *
     * *********************************************************** *
     *                             LOG
     * *********************************************************** *
     * *********************************************************** */

    public static final String TAG = "###";
    /**
     * L copies this into its own constant when it loads, so changes made after that have no
     * effect. With ERROR, L.d prints nothing.
     */
    public static int LOG_LEVEL = Log.ERROR;

    /* *********************************************************** *
     * *********************************************************** *
     *                             USER AGENT
     * *********************************************************** *
     * *********************************************************** */

    public static String USER_AGENT;
    /**
     * These fields act as caches; null means the value has not been computed yet.
     */
    public static String APPLICATION_NAME;
    public static String APPLICATION_VERSION;
    public static String DEFAULT_USER_AGENT;

    static {
        // Runs when the class loads. AndroidApplication.onCreate must load this class to build the
        // argument for System.setProperty, so this holds the http.agent value from before it is
        // replaced.
        DEFAULT_USER_AGENT = System.getProperty( "http.agent" );
    }

    /**
     * Width and height are swapped in landscape so the size always reads in portrait order. For
     * example, if widthPixels is 1920 and heightPixels is 1080 in landscape, height becomes 1920
     * and width 1080, which gives "1080x1920".
     */
    public static final String getUserAgent(Context context) {
        if (USER_AGENT == null) {

            int height;
            int width;

            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            Configuration configuration = context.getResources().getConfiguration();

            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                height = metrics.widthPixels;
                width = metrics.heightPixels;
            } else {
                height = metrics.heightPixels;
                width = metrics.widthPixels;
            }

            // Positional indices set the output order, and %12$s (Build.MODEL) appears twice. The
            // result has the form "<name>/<version> (<os>; U; Android <release>; <lang>-<country>;
            // <model> Build/<id>; <brand>) <width>x<height> <manufacturer> <model>". Numbers are
            // formatted in the default locale.
            USER_AGENT = String.format(Locale.getDefault(), "%1$s/%2$s (%3$s; U; Android %4$s; %5$s-%6$s; %12$s Build/%7$s; %8$s) %9$dx%10$d %11$s %12$s", getApplicationName(context), getApplicationVersion(context), System.getProperty("os.name", "Linux"), Build.VERSION.RELEASE, configuration.locale.getLanguage().toLowerCase(Locale.getDefault()), configuration.locale.getCountry().toLowerCase(Locale.getDefault()), Build.ID, Build.BRAND, width, height, Build.MANUFACTURER, Build.MODEL);

        }

        return USER_AGENT;

    }

    /**
     * A failed lookup caches "", so later calls do not query again. A null versionName leaves the
     * field null, so the lookup repeats on the next call.
     */
    public static final String getApplicationVersion(Context context) {
        if (APPLICATION_VERSION == null) {
            try {
                PackageManager manager = context.getPackageManager();
                PackageInfo packageInfo = manager
                        .getPackageInfo(context.getPackageName(), 0);
                APPLICATION_VERSION = packageInfo.versionName;
            } catch (NameNotFoundException e) {
                APPLICATION_VERSION = "";
            }
        }
        return APPLICATION_VERSION;
    }

    /**
     * Uses the manifest label from the PackageManager. "(unknown)" is cached when the package
     * lookup fails.
     */
    public static final String getApplicationName(Context context) {
        if (APPLICATION_NAME == null) {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = null;
            try {
                applicationInfo = packageManager.getApplicationInfo(
                        context.getPackageName().toString(), 0);
            } catch (final NameNotFoundException e) {
                applicationInfo = null;
            }
            final String applicationName = (String) (applicationInfo != null ? packageManager
                    .getApplicationLabel(applicationInfo) : "(unknown)");
            APPLICATION_NAME = applicationName;
        }
        return APPLICATION_NAME;
    }


    // Private constructor prevents instantiation
    private AppConstants() {
    }

}
