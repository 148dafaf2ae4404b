/*
 * Reports a poiDetail request's result: response text, or the failing status code.
 */
package pt.solnonix.android.visitportugal.interfaces;

public interface poiDetailReceiver {
    public void poiDetailRequestSucceeded(String output);
    public void poiDetailRequestFailed(int statusCode);
}
