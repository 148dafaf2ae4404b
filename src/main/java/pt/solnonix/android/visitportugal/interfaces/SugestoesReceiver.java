/*
 * Network callbacks; SugestoesFragment parses the output text or shows no results on failure.
 */
package pt.solnonix.android.visitportugal.interfaces;

public interface SugestoesReceiver {
    public void sugestoesRequestSucceeded(String output);
    public void sugestoesRequestFailed(int statusCode);
}
