package pt.solnonix.android.visitportugal.stalker;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import pt.solnonix.android.visitportugal.stalker.interfaces.IStalkerReport;
import pt.solnonix.android.visitportugal.utilities.MathHelper;
import pt.solnonix.android.visitportugal.utilities.logs.L;

/**
 * Singleton responsible for retrieving the device's location through the fused location
 * provider of Google Play Services and reporting it to an {@link IStalkerReport}.
 */
public class Stalker implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    // Private dependencies.
    private static final String CLASS_IDENTIFIER = Stalker.class.getSimpleName();
    // Threshold for average time between every iteration of a recurrent action. (1 minute = 60 seconds = 60000 milliseconds)
    private static final long LOCATION_LISTENER_INTERVAL = MathHelper.HourGlass.secondsToMilliseconds(60.0f);
    // Threshold for average distance between every iteration of a recurrent action, in meters.
    private static final long LOCATION_LISTENER_DISTANCE_OFFSET = 25;

    // Algorithm dependencies.
    private static final float SIGNIFICANT_SLOW_ARRIVED_LOCATION_ACCURACY = 100.0f;
    private static final float SIGNIFICANT_FAST_ARRIVED_LOCATION_ACCURACY = 25.0f;
    private static final float SIGNIFICANT_LOCATION_LIFESPAN = 1.0f; // 1 minute
    private static final float SIGNIFICANT_DISTANCE_OFFSET = 25.0f;

    public static final double STALKER_DEFAULT_LATITUDE = 38.71143;
    public static final double STALKER_DEFAULT_LONGITUDE = -9.13788;

    // Listener and Callback dependencies.
    private static LocationListener mLocationListener;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private static IStalkerReport mCallback;

    // Stalker Location State dependencies.
    private static Stalker mStalkerSingleton;
    private static Context mContext;
    private static LocationManager mLocationManager;
    private static boolean mGooglePlayServicesAvailable = false;
    private static Location mPriorLocation = null;
    private static Location mCurrentLocation = null;
    private static Time mCurrentLocationLocalizedDate = null;

    /**
     * Never returns null. It falls back to the default location when no fix has arrived yet or
     * when the fix lies outside the box checked by getLocationIsOutOfBounds.
     */
    public Location getCurrentLocation() {
        if (mCurrentLocation != null && !getLocationIsOutOfBounds())
            return mCurrentLocation;
        else
            return getDefaultStalkerLocation();
    }

    /**
     * Builds a new object on each call, so callers may change it freely. It carries only the two
     * coordinates: no accuracy, time or speed is set.
     */
    public Location getDefaultStalkerLocation() {
        Location defaultStalkerLocation = new Location(LocationManager.PASSIVE_PROVIDER);
        defaultStalkerLocation.setLongitude(Stalker.STALKER_DEFAULT_LONGITUDE);
        defaultStalkerLocation.setLatitude(Stalker.STALKER_DEFAULT_LATITUDE);
        return defaultStalkerLocation;
    }

    /**
     * Requires mCurrentLocation to be non-null, which getCurrentLocation checks before calling
     * this. A fix is inside only with longitude from -31.39 to -5.008 and latitude from 32.287 to
     * 43.351, edges included.
     */
    public boolean getLocationIsOutOfBounds() {
        return mCurrentLocation.getLongitude() < -31.39 ||
                mCurrentLocation.getLongitude() > -05.008 ||
                mCurrentLocation.getLatitude() < 32.287 ||
                mCurrentLocation.getLatitude() > 43.351;
    }

    /**
     * Rounds the accuracy up to a step one order of magnitude below it, except between 10 and 100
     * m where the step is 5, and below 10 m where the step is 1. For example, 37 m gives
     * magnitude 1 and step 10 / 2 = 5, so it returns 40. 230 m gives step 10, so it returns 230.
     * 1234 m gives step 100, so it returns 1300. 4.2 m returns 5.
     */
    public int getCurrentLocationAccuracy() {
        double magnitude = Math.floor(Math.log10(getCurrentLocation().getAccuracy()));
        double stopParameter = Math.pow(10, magnitude);
        stopParameter = stopParameter / (stopParameter == 10 ? 2 : 10);
        return MathHelper.Basic.roundUptoNearestMultipleOfValue(getCurrentLocation().getAccuracy(), (int) Math.max(stopParameter, 1));
    }

    public Time getCurrentLocationLocalizedDate() {
        return mCurrentLocationLocalizedDate;
    }

    // Private Constructor
    private Stalker() {
    }

    /**
     * Stalker Singleton Generator.
     *
     * @return the current instance of the Stalker. If one does not exist a new one will be generated.
     */
    public static synchronized Stalker getInstance() {
        // The method is synchronized so that concurrent first calls still create only one
        // instance.
        if (mStalkerSingleton == null) {
            mStalkerSingleton = new Stalker();
        }

        return mStalkerSingleton;
    }

    /**
     * Ask {@link Stalker} to start receiving {@link android.location.Location} updates and report
     * their content to the caller.
     *
     * @param iStalkerReport Initializes or resets the {@link Stalker} rendering it available
     *                       to receive location requests for a specified {@link IStalkerReport} object.
     */
    public void askStalkerToReportUpdates(final Context context, final IStalkerReport iStalkerReport) {
        // Initialize the dependencies.
        L.w(CLASS_IDENTIFIER, "Setting Context and Callback...");
        // These fields are static, so each call replaces the context and callback for every holder
        // of the singleton.
        mContext = context;
        mCallback = iStalkerReport;
        L.i(CLASS_IDENTIFIER, "Done setting Context and Callback!");

        // Check if Google Play Services are available and create the GoogleApiClient if possible.
        L.w(CLASS_IDENTIFIER, "Checking for GooglePlayServices availability...");
        // Only this branch leads to location updates. Without Play Services the method just clears
        // the flag and requests nothing.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext) == ConnectionResult.SUCCESS) {
            L.i(CLASS_IDENTIFIER, "GooglePlayServices are available!");
            mGooglePlayServicesAvailable = true;

            // Create the client, feed the listeners and attempt connection. A client from an
            // earlier call that has not delivered its fix yet is disconnected first.
            removeStalkerReportUpdates();
            mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).build();
            // Connecting is asynchronous; updates are requested later, in onConnected.
            mGoogleApiClient.connect();
            return;
        }

        // GooglePlayServices are not available.
        L.w(CLASS_IDENTIFIER, "GooglePlayServices are not available! Using LocationListener instead...");
        mGooglePlayServicesAvailable = false;
    }

    /**
     * Stop the location updates by disconnecting the {@link GoogleApiClient}.
     */
    public void removeStalkerReportUpdates() {
        L.w(CLASS_IDENTIFIER, "Removing location listeners...");

        // The client stays null until askStalkerToReportUpdates has found Play Services available,
        // so this guard is needed.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }

        L.i(CLASS_IDENTIFIER, "Done removing location listeners!");
    }

    /**
     * Reset's {@link Stalker}'s state to factory defaults.
     */
    public void resetStalkerReport() {
        L.w(CLASS_IDENTIFIER, "Reseting Stalker's state...");
        removeStalkerReportUpdates();
        // With mPriorLocation null, the next location is accepted by makeUseOfNewLocation without
        // any checks.
        mPriorLocation = null;
        mCurrentLocation = null;
        mCurrentLocationLocalizedDate = null;
        L.i(CLASS_IDENTIFIER, "Done reseting Stalker's state!");
    }

    /**
     * Assess's weather or not a new location contains significant information to either
     * receive new update's or to make a decision about the {@link android.location.Location}'s
     * validity.
     *
     * @param location Generic type representing the {@link android.location.Location}
     *                 retrieved by the {@link com.google.android.gms.location.LocationListener}.
     * @return Whether or not the captured location contains relevant information to receive
     * updates or make use of the new {@link android.location.Location} object.
     */
    private static boolean newLocationMeetsRequirements(Location location) {
        // Assess the difference in time and accuracy between the prior location and the new location to determine if the new location is pertinent.
        boolean newLocationIsRelevant = true;

        // Time elapsed between the current location and the new one, in minutes.
        long locationLifespan = MathHelper.HourGlass.millisecondsToMinutes(location.getTime() - mCurrentLocation.getTime());

        // Verify the captured location lifespan (on minutes).
        L.i(CLASS_IDENTIFIER, "Location captured with a difference of: " + locationLifespan + " minutes.");
        // The lifespan is truncated to whole minutes, so less than 1 means under 60 s. A fix that
        // recent with accuracy of 25 m or better is kept only if it moved at least 25 m and is no
        // less accurate than the current one. Any other fix is kept when its accuracy is 100 m or
        // better.
        if (locationLifespan < SIGNIFICANT_LOCATION_LIFESPAN && (location.getAccuracy() <= SIGNIFICANT_FAST_ARRIVED_LOCATION_ACCURACY)) { // If the new location arrived within a minute and its accuracy is within the fast benchmark (25m)
            // Verify the new location significance by comparing it to the prior one.
            float[] betweenLocationsDistance = new float[]{0, 0, 0};
            // mCurrentLocation is non-null here because the caller checks mPriorLocation first. The
            // distance in meters comes back in index 0.
            Location.distanceBetween(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude(), location.getLatitude(), location.getLongitude(), betweenLocationsDistance);

            // The new location is significant only if it is at least X Meters away and not less accurate than the prior one.
            // The distance in betweenLocationsDistance is returned on indexed position zero.
            L.i(CLASS_IDENTIFIER, "Distance Diff (Provider - " + location.getProvider() + "): " + betweenLocationsDistance[0] + " m");
            L.i(CLASS_IDENTIFIER, "Accuracy (Provider - " + location.getProvider() + "): " + location.getAccuracy() + " m");
            // The non-short-circuit | evaluates both tests; the fix is rejected if either one
            // holds.
            newLocationIsRelevant &= (betweenLocationsDistance[0] < SIGNIFICANT_DISTANCE_OFFSET) | (location.getAccuracy() > mCurrentLocation.getAccuracy()) ? false : true;
        } else if (!(location.getAccuracy() <= SIGNIFICANT_SLOW_ARRIVED_LOCATION_ACCURACY)) { // Else if the new location's accuracy is worse than the slow benchmark (100m) it is not relevant.
            newLocationIsRelevant = false;
        }
        return newLocationIsRelevant;
    }

    /**
     * This will make use of the new {@link android.location.Location} sent by the
     * {@link com.google.android.gms.location.LocationListener}. A significant location becomes
     * the current location and is reported to the registered {@link IStalkerReport}.
     *
     * @param location Generic type representing the {@link android.location.Location}
     *                 retrieved by the {@link com.google.android.gms.location.LocationListener}.
     */
    public static void makeUseOfNewLocation(final Location location) {
        if (location != null) {
            // Check if the Location is "new and significant" or not, based on it's distance and time offset from the one prior to it.
            // Update Current Location if significance is verified.
            Time locationLocalizedDate = new Time();
            // The fix time is epoch milliseconds; normalize(true) ignores daylight saving when
            // filling in the fields.
            locationLocalizedDate.set(location.getTime());
            locationLocalizedDate.normalize(true);

            // A null prior means this is the first fix since start or reset, so it is accepted
            // without checks. At start mCurrentLocation is also null, so the prior stays null and
            // the second fix is accepted unchecked as well.
            if (mPriorLocation == null) {
                mPriorLocation = mCurrentLocation;
                mCurrentLocationLocalizedDate = locationLocalizedDate;
                mCurrentLocation = location;
                L.i(CLASS_IDENTIFIER, "LOCATION RECEIVED ----> TIME -----> " + mCurrentLocationLocalizedDate.format2445()
                        + " LAT--> " + Double.toString(mCurrentLocation.getLatitude()) + "   LON--> " + Double.toString(mCurrentLocation.getLongitude()));
                // mCallback must already be set by askStalkerToReportUpdates before any location
                // arrives.
                mCallback.locationReceivedFromStalker(mCurrentLocation);
            } else if (newLocationMeetsRequirements(location)) {
                mPriorLocation = mCurrentLocation;
                mCurrentLocationLocalizedDate = locationLocalizedDate;
                mCurrentLocation = location;
                L.i(CLASS_IDENTIFIER, "LOCATION RECEIVED ----> TIME -----> "
                        + mCurrentLocationLocalizedDate.format2445() + " LAT--> " + Double.toString(mCurrentLocation.getLatitude())
                        + "   LON--> " + Double.toString(mCurrentLocation.getLongitude()));
                mCallback.locationReceivedFromStalker(mCurrentLocation);
            } else
                L.i(CLASS_IDENTIFIER, "LOCATION RECEIVED ----> RENDERING IT INSIGNIFICANT THOUGH...");
        } else {
            // A null location still notifies the callback, but the stored state is left unchanged.
            mCallback.nullLocationReceivedFromStalker();
            L.e(CLASS_IDENTIFIER, "Received a NULL Location! Ignoring it...");
        }
    }

    // Methods from the extended abstract classes and register interfaces.
    @Override
    public void onConnected(Bundle bundle) {
        L.i(CLASS_IDENTIFIER, "LOCATION CLIENT CONNECTED!");
        // Create and setup the request for location updates.
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // The requested interval is 5 minutes: 5.0f becomes 300000 ms.
        mLocationRequest.setInterval(MathHelper.HourGlass.minutesToMilliseconds(5.0f));

        // Passing this as the listener sends the fixes to onLocationChanged.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest,this);
    }

    @Override
    public void onConnectionSuspended(int i) {
        // This only logs; the connection is not retried here.
        Log.i("####", "GoogleApiClient connection has been suspend");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // This only logs; no fallback is started from here.
        Log.i("####", "GoogleApiClient connection has failed");
    }

    @Override
    public void onLocationChanged(Location location) {
        makeUseOfNewLocation(location);
        // Disconnecting after each fix stops updates, so each askStalkerToReportUpdates call
        // delivers one fix at most.
        mGoogleApiClient.disconnect();
    }
}
