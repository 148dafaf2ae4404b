/*
 * Reports whether loading meus_conteudos from the local database succeeded or failed.
 */
package pt.solnonix.android.visitportugal.interfaces;

public interface MeusConteudosFromDB {
    public void meus_conteudosFromDBRequestSucceeded();
    public void meus_conteudosFromDBRequestFailed();
}
