/*
 * Reports a base request's result: response text on success, status code on failure.
 */
package pt.solnonix.android.visitportugal.interfaces;

public interface BaseRequesterReceiver {
    public void baseRequestSucceeded(String output);
    public void baseRequestFailed(int statusCode);
}
