package pt.qualevel.ipmaps.layers.poislayer;

/**
 * Interface for getting POI Layer notifications
 * <p>
 * It provides notifications when actions are done on a POI
 * </p>
 */
public interface PoiTouchEventsResponder {
	
	/**
	 * Callback when a POI is touched
	 * 
	 * @param p POI that has been touched
	 * @param xPx x coordinate in pixels on the screen where touch occurred
	 * @param yPx y coordinate in pixels on the screen where touch occurred
	 * @param xDisplay x coordinate in pixels relative to the map view
	 * @param yDisplay y coordinate in pixels relative to the map view
	 * @param xMercator x coordinate in meters
	 * @param yMercator y coordinate in meters
	 */
	public void singleTouchEventOnPoi(Poi p, int xPx, int yPx, float xDisplay, float yDisplay, float xMercator, float yMercator);
	
	/**
	 * Callback for a long touch (one finger) is done on a POI
	 * 
	 * @param p POI that has been touched
	 * @param xPx x coordinate in pixels on the screen where touch occurred
	 * @param yPx y coordinate in pixels on the screen where touch occurred
	 * @param xDisplay x coordinate in pixels relative to the map view
	 * @param yDisplay y coordinate in pixels relative to the map view
	 * @param xMercator x coordinate in meters
	 * @param yMercator y coordinate in meters
	 */
	public void longTouchEventOnPoi(Poi p, int xPx, int yPx, float xDisplay, float yDisplay, float xMercator, float yMercator);
	
	/**
	 * Callback the user is moving a POI by a long touch (one finger)
	 * 
	 * @param p POI being touched an moved
	 * @param xMercator x coordinate in meters
	 * @param yMercator y coordinate in meters
	 */
	public void moveEventOnPoi(Poi p, float xMercator, float yMercator);

}
