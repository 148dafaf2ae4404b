/*
 * Reports an experiencia request's result: response text, or the failing status code.
 */
package pt.solnonix.android.visitportugal.interfaces;

public interface ExperienciaReceiver {
    public void experienciaRequestSucceeded(String output);
    public void experienciaRequestFailed(int statusCode);
}
