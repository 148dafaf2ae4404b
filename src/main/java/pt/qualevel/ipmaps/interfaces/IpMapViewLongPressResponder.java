package pt.qualevel.ipmaps.interfaces;

/**
 * Provides methods to listen to long press touch events on the IpMapView object.
 */

public interface IpMapViewLongPressResponder {

  /**
   * The latitude and longitude are floats, so they carry less precision than the doubles used in
   * IpBounds.
   */
  void ipMapsLongPress(int xPixel, int yPixel, float latitude, float longitude);
}
