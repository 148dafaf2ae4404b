/*
 * Reports whether loading pois from the local database succeeded or failed.
 */
package pt.solnonix.android.visitportugal.interfaces;

public interface PoisFromDB {
    public void poisFromDBRequestSucceeded();
    public void poisFromDBRequestFailed();
}
