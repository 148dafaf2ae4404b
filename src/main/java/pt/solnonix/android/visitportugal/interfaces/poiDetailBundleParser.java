/*
 * Reports a poiDetail parse result: output text, or a status code on failure.
 */
package pt.solnonix.android.visitportugal.interfaces;

public interface poiDetailBundleParser {
    public void poiDetailParseSucceeded(String output);
    public void poiDetailParseFailed(int statusCode);
}
