/*
 * Feeds one GPS fix of accuracy 5 straight into the Stalker singleton and checks that it reports 5
 * as the current accuracy. The report is reset and this test registered as the receiver first,
 * because the singleton keeps its state between uses.
 */
package pt.solnonix.android.visitportugal.stalker;

import static org.junit.Assert.assertEquals;

import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pt.solnonix.android.visitportugal.stalker.interfaces.IStalkerReport;

@RunWith(RobolectricTestRunner.class)
public class StalkerTest implements IStalkerReport {

    @Test
    public void accuracyUnderTenMetersIsKept() {
        Stalker stalker = Stalker.getInstance();
        // The instance is shared, so a report left from another use is cleared before registering.
        stalker.resetStalkerReport();
        stalker.askStalkerToReportUpdates(RuntimeEnvironment.getApplication(), this);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(38.71);
        fix.setLongitude(-9.13);
        fix.setAccuracy(5);
        // The fix is passed in directly through the static entry point, not through a location
        // provider.
        Stalker.makeUseOfNewLocation(fix);
        assertEquals(5, stalker.getCurrentLocationAccuracy());
    }

    /**
     * The receiver callbacks stay empty. The test reads the result from the Stalker instead.
     */
    @Override
    public void locationReceivedFromStalker(Location location) {
    }

    @Override
    public void nullLocationReceivedFromStalker() {
    }
}
