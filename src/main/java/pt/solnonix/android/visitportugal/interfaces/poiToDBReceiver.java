/*
 * Reports a poiToDB request's result: response text, or the failing status code.
 */
package pt.solnonix.android.visitportugal.interfaces;

public interface poiToDBReceiver {
    public void poiToDBRequestSucceeded(String output);
    public void poiToDBRequestFailed(int statusCode);
}
