/*
 * Reports whether loading pois with ids from the database succeeded or failed.
 */
package pt.solnonix.android.visitportugal.interfaces;

public interface PoiWithIdsFromDB {
    public void poisWithIdsFromDBRequestSucceeded();
    public void poisWithIdsFromDBRequestFailed();
}
