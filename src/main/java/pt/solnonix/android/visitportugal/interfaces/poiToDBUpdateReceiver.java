/*
 * Reports a poiToDB update request's result: response text, or the failing status code.
 */
package pt.solnonix.android.visitportugal.interfaces;

public interface poiToDBUpdateReceiver {
    public void poiToDBUpdateRequestSucceeded(String output);
    public void poiToDBUpdateRequestFailed(int statusCode);
}
