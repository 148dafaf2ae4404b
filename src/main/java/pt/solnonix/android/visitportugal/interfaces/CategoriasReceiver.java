/*
 * Reports a categorias request's result: response text, or the failing status code.
 */
package pt.solnonix.android.visitportugal.interfaces;

public interface CategoriasReceiver {
    public void categoriasRequestSucceeded(String output);
    public void categoriasRequestFailed(int statusCode);
}
