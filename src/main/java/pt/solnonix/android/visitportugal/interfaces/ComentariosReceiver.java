/*
 * Reports a comentarios request's result: response text, or the failing status code.
 */
package pt.solnonix.android.visitportugal.interfaces;

public interface ComentariosReceiver {
    public void comentariosRequestSucceeded(String output);
    public void comentariosRequestFailed(int statusCode);
}
