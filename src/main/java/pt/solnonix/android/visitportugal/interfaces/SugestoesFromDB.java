/*
 * Database-load callbacks; SugestoesFragment implements them to hide its progress bar and bind the
 * loaded list.
 */
package pt.solnonix.android.visitportugal.interfaces;

public interface SugestoesFromDB {
    public void sugestoesFromDBRequestSucceeded();
    public void sugestoesFromDBRequestFailed();
}
