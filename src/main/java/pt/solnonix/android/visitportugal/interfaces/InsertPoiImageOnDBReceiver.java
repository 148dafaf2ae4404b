/*
 * Reports whether inserting Poi images into the database succeeded or failed.
 */
package pt.solnonix.android.visitportugal.interfaces;

public interface InsertPoiImageOnDBReceiver {
    public void insertPoiImagesOnDBSucceeded();
    public void insertPoiImagesOnDBFailed();
}
