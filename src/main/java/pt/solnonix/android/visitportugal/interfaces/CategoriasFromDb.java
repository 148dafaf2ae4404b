/*
 * Reports whether loading categorias from the local database succeeded or failed.
 */
package pt.solnonix.android.visitportugal.interfaces;

public interface CategoriasFromDb {
    public void categoriasFromDBRequestSucceeded();
    public void categoriasFromDBRequestFailed();
}
