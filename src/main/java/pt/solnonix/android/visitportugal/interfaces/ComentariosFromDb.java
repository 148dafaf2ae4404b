/*
 * Reports whether loading comentarios from the local database succeeded or failed.
 */
package pt.solnonix.android.visitportugal.interfaces;

public interface ComentariosFromDb {
    public void comentariosFromDBRequestSucceeded();
    public void comentariosFromDBRequestFailed();
}
