/*
 * Reports a regioes request's result: response text, or the failing status code.
 */
package pt.solnonix.android.visitportugal.interfaces;

public interface RegioesReceiver {
    public void regioesRequestSucceeded(String output);
    public void regioesRequestFailed(int statusCode);
}
