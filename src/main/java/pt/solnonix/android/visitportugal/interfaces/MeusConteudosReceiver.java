/*
 * Reports a meusConteudos request's result: response text, or the failing status code.
 */
package pt.solnonix.android.visitportugal.interfaces;

public interface MeusConteudosReceiver {
    public void meusConteudosRequestSucceeded(String output);
    public void meusConteudosRequestFailed(int statusCode);
}
