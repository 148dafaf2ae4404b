package pt.qualevel.ipmaps.interfaces;

/**
 * Touch callbacks give the touched point in screen pixels, WGS84 degrees and Mercator units.
 */
public interface IpMapViewTouchesResponder {
  
  /**
   * Called when the IpMapView received a long press singleTouch.
   */
  void ipMapsLongPress(int xPixel, int yPixel, float latitude, float longitude, float mercatorX, float mercatorY);
  
  /**
   * Called when the IpMapView received a single Touch.
   */
  
  void ipMapsSingleTouch(int xPixel, int yPixel, float latitude, float longitude, float mercatorX, float mercatorY);

}
