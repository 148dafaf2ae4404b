/*
 * Reports a poiDetail update request's result: response text, or the failing status code.
 */
package pt.solnonix.android.visitportugal.interfaces;

public interface poiDetailUpdateReceiver {
    public void poiDetailUpdateRequestSucceeded(String output);
    public void poiDetailUpdateRequestFailed(int statusCode);
}
