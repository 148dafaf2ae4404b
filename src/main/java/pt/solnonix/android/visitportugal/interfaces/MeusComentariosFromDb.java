/*
 * Reports whether loading meuscomentarios from the local database succeeded or failed.
 */
package pt.solnonix.android.visitportugal.interfaces;

public interface MeusComentariosFromDb {
    public void meuscomentariosFromDBRequestSucceeded();
    public void meuscomentariosFromDBRequestFailed();
}
