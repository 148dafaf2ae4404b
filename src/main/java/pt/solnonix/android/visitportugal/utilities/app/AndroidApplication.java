/*
 * Application subclass that runs app-wide setup when the process starts: it saves the application
 * context in a static field for code that has no Context of its own, initializes the Facebook SDK,
 * and sets the JVM "http.agent" property to the string built by AppConstants.getUserAgent.
 * getTracker gives callers a Google Analytics tracker configured from R.xml.global_tracker. The
 * static context getter returns null until onCreate has run.
 */
package pt.solnonix.android.visitportugal.utilities.app;

import android.app.Application;
import android.content.Context;

import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

import pt.solnonix.android.visitportugal.R;

/**
 * Shadow Android Application
 */
public class AndroidApplication extends Application {

    /* *********************************************************** *
     * *********************************************************** *
     *                                MEMBERS
     * *********************************************************** *
     * *********************************************************** */

    private static Context mApplicationContext;

    /* *********************************************************** *
     * *********************************************************** *
     *                               GOOGLE
     * *********************************************************** *
     * *********************************************************** */

    // GENERAL TRACKER
    public static int GENERAL_TRACKER = 0;

    // PROPERTY
    private static final String PROPERTY_ID = "UA-XXXXXX-X";

    // IS IN DEVELOPER MODE?
    private static final boolean DEVELOPER_MODE = false;

    // APP TRACKER ENUM
    public enum TrackerName {
        /**
         * Key type of mTrackers.
         */
        APP_TRACKER
    }

    /**
     * Holds the tracker from the most recent getTracker call and stays null until the first call.
     */
    private static Tracker visitTracker = null;

    // HERE IS THE CUSTOM TRACKER
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    /**
     * Each call asks GoogleAnalytics for a new tracker and overwrites visitTracker, so two calls
     * return two different instances; synchronized keeps concurrent callers from interleaving the
     * assignment.
     */
    public synchronized Tracker getTracker() {

        // define our global tracker here
        visitTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);

        // returns this tracker
        return visitTracker;
    }

    /* *********************************************************** *
     * *********************************************************** *
     *                             LIFE CYCLE
     * *********************************************************** *
     * *********************************************************** */

    @Override
    public void onCreate() {

        // Assigned first, so getGenericUsageApplicationContext already returns a context for
        // anything that runs during the steps below.
        mApplicationContext = getApplicationContext();

        super.onCreate();

        // initialize facebook sdk
        FacebookSdk.sdkInitialize(getApplicationContext());

        // set default ua agent
        System.setProperty("http.agent", AppConstants.getUserAgent(this.getApplicationContext()));
    }

    /* *********************************************************** *
     * *********************************************************** *
     *                              GETTERS
     * *********************************************************** *
     * *********************************************************** */

    /**
     * Returns a reference to the application's context used for application-wide and generic methods/classes.
     *
     * @return Application's context
     */
    public static Context getGenericUsageApplicationContext() {
        // Null if called before onCreate.
        return mApplicationContext;
    }
}
