/*
 * Reports a login check: an int logged flag plus response text, or a status code.
 */
package pt.solnonix.android.visitportugal.interfaces;

public interface UserIsLoggedReceiver {
    public void userIsLoggedRequestSucceeded(int isLogged, String output);
    public void userIsLoggedRequestFailed(int statusCode);
}
