package pt.qualevel.ipmaps.interfaces;

/**
 * Callback for zoom changes on the map view.
 */
public interface IpMapViewZoomResponder {
  
  /**
   * Used to notify the client that a zoom was made on the mapView.
   * 
   * @param zoomLevel    the new zoom level
   */
  
  void zoomWasMade(int zoomLevel);

}
