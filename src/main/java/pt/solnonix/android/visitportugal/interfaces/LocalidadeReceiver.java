/*
 * Reports a localidade request's result: response text, or the failing status code.
 */
package pt.solnonix.android.visitportugal.interfaces;

public interface LocalidadeReceiver {
    public void localidadeRequestSucceeded(String output);
    public void localidadeRequestFailed(int statusCode);
}
