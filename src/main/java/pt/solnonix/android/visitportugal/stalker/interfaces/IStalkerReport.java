/*
 * Callback through which location results reach a listener, either an accepted fix or a null one.
 */
package pt.solnonix.android.visitportugal.stalker.interfaces;

import android.location.Location;

public interface IStalkerReport {
    public void locationReceivedFromStalker(Location location);

    public void nullLocationReceivedFromStalker();
}
