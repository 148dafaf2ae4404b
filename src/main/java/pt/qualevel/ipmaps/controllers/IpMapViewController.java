package pt.qualevel.ipmaps.controllers;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import pt.qualevel.ipmaps.interfaces.IpMapViewTouchesResponder;
import pt.qualevel.ipmaps.interfaces.IpMapViewZoomResponder;
import pt.qualevel.ipmaps.layers.IpBounds;
import pt.qualevel.ipmaps.layers.freedrawlayer.FreeDrawLayer;
import pt.qualevel.ipmaps.layers.poislayer.Poi;
import pt.qualevel.ipmaps.layers.poislayer.PoiTouchEventsResponder;
import pt.qualevel.ipmaps.layers.poislayer.PoisLayer;
import pt.qualevel.ipmaps.layers.popuplayer.PopUpsLayer;
import pt.qualevel.ipmaps.tilecache.TileCacheServer;
import pt.qualevel.ipmaps.utilities.logs.L;

/**
 * Implements a controller for the mapView object. It takes care of all mapView events and user interactions.
 * Also we can have the mapView displaying necessary pois by calling the relevant poisLayer methods.
 */
public class IpMapViewController {

  private static final String CLASS_IDENTIFIER = IpMapViewController.class.getSimpleName();

  private IpMapView ipMapView;          // internal view
  private FreeDrawLayer freeDrawLayer;
  private PopUpsLayer popUpsLayer;
  private PoisLayer poisLayer;
  
  /**
   * First type of constructor.
   */
  public IpMapViewController(Context context, Bitmap defaultIcon, Bitmap defaultPickIcon, int balloonResourceId,
    int ballonDetailImageId, int balloonTitleId, int balloonSnippetId, int balloonDetailButtonId) {
    // The view must exist before any layer is built, because each layer takes its initial bounds
    // from getBounds(), which reads them from the view.
    ipMapView = new IpMapView(context);
    ipMapView.invalidate(); // invalidates the ipMapView

    // Each layer is given the bounds the view holds at construction time.
    freeDrawLayer = new FreeDrawLayer(getBounds());
    ipMapView.addFreeDrawLayer(freeDrawLayer);
    
    // The pois layer is built before the pop-ups layer and receives the same view.
    poisLayer = new PoisLayer(ipMapView, getBounds(), defaultIcon, defaultPickIcon);
    ipMapView.addPoisLayer(poisLayer);

    
    // This form passes no website or e-mail view ids to the pop-ups layer; the second constructor
    // passes both.
    popUpsLayer = new PopUpsLayer(ipMapView, getBounds(), 
        balloonResourceId, ballonDetailImageId, balloonTitleId, balloonSnippetId, balloonDetailButtonId);
    ipMapView.addPopUpsLayer(popUpsLayer);
  }

  /**
   * Second type of constructor, with balloon website and e-mail views.
   */
  public IpMapViewController(Context context, Bitmap defaultIcon, Bitmap defaultPickIcon, int balloonResourceId,
    int ballonDetailImageId, int balloonTitleId, int balloonSnippetId, int balloonWebsiteId, int baloonEmailId, int balloonDetailButtonId) {
    ipMapView = new IpMapView(context);
    ipMapView.invalidate(); // invalidates the ipMapView

    freeDrawLayer = new FreeDrawLayer(getBounds());
    ipMapView.addFreeDrawLayer(freeDrawLayer);

    poisLayer = new PoisLayer(ipMapView, getBounds(), defaultIcon, defaultPickIcon);
    ipMapView.addPoisLayer(poisLayer);

    popUpsLayer = new PopUpsLayer(ipMapView, getBounds(),
        balloonResourceId, ballonDetailImageId, balloonTitleId, balloonSnippetId, balloonWebsiteId, baloonEmailId, balloonDetailButtonId);
    ipMapView.addPopUpsLayer(popUpsLayer);
  }
  
  /**
   * Constructor.
   */
  @Deprecated
  public IpMapViewController(Context context, Bitmap defaultIcon, Bitmap defaultIconShadow, Bitmap defaultPickIcon, Bitmap defaultTileForMap,
      int balloonResourceId, int ballonDetailImageId, int balloonTitleId, int balloonSnippetId, int balloonDetailButtonId) {
    // Only this deprecated form gives the view a default tile and the pois layer a shadow icon.
    ipMapView = new IpMapView(context, defaultTileForMap);
    ipMapView.invalidate(); // invalidates the ipMapView

    freeDrawLayer = new FreeDrawLayer(getBounds());
    ipMapView.addFreeDrawLayer(freeDrawLayer);

    poisLayer = new PoisLayer(ipMapView, getBounds(), defaultIcon, defaultIconShadow, defaultPickIcon);
    ipMapView.addPoisLayer(poisLayer);

    popUpsLayer = new PopUpsLayer(ipMapView, getBounds(),
        balloonResourceId, ballonDetailImageId, balloonTitleId, balloonSnippetId, balloonDetailButtonId);
    ipMapView.addPopUpsLayer(popUpsLayer);
  }
  
  /**
   * Sets the map to be displayed using part of the space available in the windowBox.
   * 
   * @param windowBox    the view that will delimit space for the map view
   */
  public void setWindowedInsideThisView(ViewGroup windowBox) {
    // This list is filled but never read afterwards.
    ArrayList<View> array = new ArrayList<View>();
    array.add(ipMapView.getLayout());
    // Any children already in windowBox are removed, so the map layout ends up as its only child.
    windowBox.removeAllViews();
    windowBox.addView(ipMapView.getLayout());
  
    ipMapView.setVisibility(IpMapView.VISIBLE);
  }

  /**
   * State methods.
   */
  
  /**
   * Must be called on the context's onResume() method.
   */
  public void handleOnResume() {
    ipMapView.handleOnResume();
  }

  /**
   * Must be called on the context's onPause() method.
   */
  public void handleOnPause() {
    ipMapView.handleOnPause();
  }

  /**
   * Must be called on the context's onDestroy() method.
   */
  public void handleOnDestroy() {
    ipMapView.handleOnDestroy();
  }

  /**
   * Getters and setters.
   */
  
  public IpMapView getMapView() {
    return ipMapView;
  }

  /**
   * Replacing the view does not rebuild the layers, so they still point at the old view and its
   * bounds.
   */
  public void setMapView(IpMapView ipMapView) {
    this.ipMapView = ipMapView;
  }

  /**
   * Every bounds getter reads through the view, so they reflect any pan or zoom made since
   * construction.
   */
  public IpBounds getBounds() {
    return ipMapView.getBounds();
  }

  public double getBoundsTop() {
    return ipMapView.getBounds().getTop();
  }

  public double getBoundsBottom() {
    return ipMapView.getBounds().getBottom();
  }

  public double getBoundsLeft() {
    return ipMapView.getBounds().getLeft();
  }

  public double getBoundsRight() {
    return ipMapView.getBounds().getRight();
  }

  public Location getBoundsCenterLocation() {
    return ipMapView.getCenterLocation();
  }

 
  
  /**
   * PoisLayer access methods.
   */

  /** 
   * Returns the poisLayer. 
   *
   * @return poisLayer    the current poisLayer object
   */
  public PoisLayer getPoisLayer() {
    // This returns the view's layer, not the poisLayer field; the two differ only if the view's
    // layer was replaced.
    return ipMapView.getPoisLayer();
  }

  /**
   * Refreshes the poisLayer by re-adding it to the internal mapView.
   */
  public void refreshPoisLayer() {
    L.w(CLASS_IDENTIFIER, "    <><><><>    refresh pois layer");
    // The same poisLayer instance is re-added to the view, and the view is then redrawn.
    ipMapView.addPoisLayer(poisLayer);
    ipMapView.invalidate(); // invalidate mapview so that layered objects appear visually
  }
  
  /**
   * Refreshes the poisLayer and also calls for a reajustment of the mapView to the new content.
   */
  public void refreshAndAdjustPoisLayer() {
    // This path does not call invalidate, so any redraw is left to adjustBoundsToContent.
    ipMapView.addPoisLayer(poisLayer);
    
    ipMapView.adjustBoundsToContent(poisLayer);  
  }
  
  /**
   * Cleans the poisLayer and refreshes the mapView.
   */
  public void clearPoisLayer() {
    // The view's layer is cleared, while the poisLayer field keeps its own reference.
    ipMapView.clearPoisLayer();
    ipMapView.invalidate(); // invalidate mapview so that layered objects appear visually
  }


  /**
   * Pre-defined behavior methods. These methods work on the internal mapView.
   */
  
  /**
   * It redefines the ipMapView bounds so that all pois should be visible if possible.
   */
  public void adjustBoundsToContent() {
    ipMapView.adjustBoundsToContent(poisLayer);
    
    ipMapView.invalidate(); // invalidate mapview so that layered objects appear visually
  }

  
  /**
   * Finds the closest zoom level to the specified radius.
   * 
   * @param radius   the radius in meters
   * @return         the appropriate zoom level for the ipMapView display
   */
  public int zoomLevelForThisRadius(int radius) {
    return ipMapView.zoomLevelForThisRadius(radius);
  }
  
  
  /**
   * Add Pois to Pois Layer.
   */

  /**
   * Adds a Poi to the ipMapView object. This is accomplished through adding the Poi to the poisLayer.
   * 
   * @param poiToAdd    the POI to be added
   */
  public void addPoiToPoisLayer(Poi poiToAdd){
    // Each single add triggers a redraw; for many POIs use addPoiListToPoisLayer, which redraws
    // once.
    poisLayer.addPoi(poiToAdd);
    
    ipMapView.invalidate(); // invalidate mapview so that layered objects appear visually
  }
  
  /**
   * Batched addition of POI to the ipMapView object. This is accomplished through the poisLayer.
   * 
   * @param poiListToAdd    the array of POIs to be added
   */
  public void addPoiListToPoisLayer(ArrayList<Poi> poiListToAdd){
    // add all pois to poisLayer
    L.w(CLASS_IDENTIFIER, "    <><><><>    add Poi List To Pois Layer");
    // An empty list adds nothing but still refreshes the layer; a null list throws
    // NullPointerException.
    final int array_size = poiListToAdd.size();
    for(int i = 0; i < array_size; i++) 
      poisLayer.addPoi(poiListToAdd.get(i));
    
    refreshPoisLayer();
  }
  
  /**
   * Remove POIs from Pois Layer.
   */

  /**
   * Removes a POI from the mapView.
   * 
   * @param poiToRemove    the POI to be removed
   */
  public void removePoiFromPoisLayer(Poi poiToRemove){
    // remove the poi from poisLayer
    poisLayer.removePoi(poiToRemove);
  }

  /**
   * Removes all POIs from the mapView.
   */
  public void removeAllPoisFromPoisLayer(){
    // remove all pois from poisLayer
    poisLayer.removeAll();
  }
  
  /**
   * Selection management for POIs.
   */
  
  /**
   * Activates the POI pick mode of the poisLayer. This will make each POI display as selected when clicked.
   */
  public void activatePoisLayerPickMode(){
    // Setting this to true lets several POIs stay selected at once.
    poisLayer.setMultiplePickMode(true);
  }

  /**
   * Deactivates the POI pick mode of the poisLayer. This will make each POI revert to its normal state when clicked.
   */
  public void deactivatePoisLayerPickMode(){
    poisLayer.setMultiplePickMode(false);
  }
  
  /**
   * Returns the boolean state of the POI pick mode for this poisLayer object.
   * 
   * @return poisPickModeActive    the boolean state of the poisLayer's POI pick mode
   */
  public boolean getPoisLayerPickMode(){
    return poisLayer.isInMultiplePickMode();
  }

  /**
   * Returns all the selected POIs on the mapView.
   * 
   * @return selectedPois[]    the array of currently selected POIs on the mapView
   */
  public Poi[] getPoisLayerSelectedPois(){
    return poisLayer.getSelectedPois();
  }
  
  /**
   * PopUps related methods.
   */

  /**
   * Removes all PopUps currently shown from the mapView.
   */
  public void removePopUps() {
    popUpsLayer.cleanPopUps();
  }

  /**
   * Set current FreeDrawBoard background colour.
   * 
   * @param color   the new background colour
   */
  public void setFreeDrawLayerBackgroud(int color){
    freeDrawLayer.setBackgroundColor(color);
  }
  
  /**
   * Adds a point to the current FreeDrawBoard array of points.
   * 
   * @param newPoint    the point to be added
   * @param color       the colour of the newPoint object
   */
  public void addPointToFreeDraw(float[] newPoint, int color){
    freeDrawLayer.addPoint(newPoint, color);
  }
  
  /**
   * Adds a circle to the current FreeDrawBoard array of points and draws it.
   * 
   * @param newCircleLatitude     the GPS latitude of the new circle
   * @param newCircleLongitude    the GPS longitude of the new circle
   * @param radiusInMeters        the circle radius in meters
   * @param fill                  boolean value stating whether this circle should be filled or not
   * @param fillColor             the color values for the fill process
   * @param stroke                boolean value stating whether this circle should have its stroke outlined or not
   * @param strokeColor           the color values for the stroke process
   */
  public void addCircleToFreeDraw(float newCircleLatitude, float newCircleLongitude, float radiusInMeters,
      boolean fill, int fillColor, boolean stroke, int strokeColor){
    freeDrawLayer.addCircle(newCircleLatitude, newCircleLongitude, radiusInMeters, fill, fillColor, stroke, strokeColor);
    ipMapView.invalidate(); // force a re-drawing of the screen
  }
  
  /**
   * Adds a line to the drawBoard points array and draws it.
   *
   * @param newLine        the new line to be displayed
   * @param fill           boolean value stating whether the line should be filled in its interior or not
   * @param fillColor      the color values for the fill process
   * @param stroke         boolean value stating whether the line should be displayed as a stroke or not
   * @param strokeColor    the color values for the stroke process
   * @param lineWidth      the width of the stroke line
   */
  public void addPath(ArrayList<double[]> newLine, boolean fill, int fillColor, boolean stroke, int strokeColor, float lineWidth){
    freeDrawLayer.addPath(newLine, fill, fillColor, stroke, strokeColor, lineWidth);
    ipMapView.invalidate(); // force a re-drawing of the screen
  }
  
  /**
   * Cleans the drawBoard point array and the mapView.
   */
  public void cleanAllDrawings(){
    freeDrawLayer.cleanAll();
    ipMapView.invalidate(); // force a re-drawing of the screen
  }
  
  /**
   * Zoom-in.
   * 
   * @see IpMapView#zoomIn()
   */
  public void zoomIn() {
    ipMapView.zoomIn();
  }
  
  /**
   * Zoom-out.
   * 
   * @see IpMapView#zoomOut()
   */
  public void zoomOut() {
    ipMapView.zoomOut();
  }
  
  /**
   * Set the zoom level.
   * 
   * @see IpMapView#setZoom(double)
   */
  public void setZoom(double zoom) {
    ipMapView.setZoom(zoom);
  }
  
  /**
   * Set the map center to the specified position.
   * 
   * @see IpMapView#animateTo(double, double)
   */
  public void animateTo(double lat, double lon) {
    ipMapView.animateTo(lat, lon);
  }

  public void animateToWithZoom(double lat, double lon, double zoom) {
    ipMapView.animateToWithZoom(lat, lon, zoom);
  }
  
  /**
   * Set the map center to the specified Location.
   * 
   * @see IpMapView#animateTo(double, double)
   */
  public void setMapCenter(Location newLocation) {
    // A null Location throws NullPointerException here.
    animateTo(newLocation.getLatitude(), newLocation.getLongitude());
  }
  
  /**
   * Set the map center to the specified position.
   * 
   * @see IpMapView#animateTo(double, double)
   */
  public void setMapCenter(float lat, float lon) {
    animateTo(lat, lon);
  }
  
  /**
   * Set the zoom level and the map center to the specified position.
   * 
   * @see IpMapView#animateTo(double, double)
   */
  public void setMapCenter(float lat, float lon, int zoomLevel) {
    // The zoom is set before the animation starts, so the animation runs at the new zoom level.
    setZoom(zoomLevel);
    animateTo(lat, lon);
  }
  
  /**
   * Sets the IpMapZoomResponder for the current IpMapView.
   * 
   * @see IpMapView#setIpMapZoomResponder(IpMapViewZoomResponder)
   */
  public void setIpMapZoomResponder(IpMapViewZoomResponder callback) {
    ipMapView.setIpMapZoomResponder(callback);
  }
  
  /**
   * Sets whether this IpMapView actively listens to touch events or not.
   * 
   * @see IpMapView#setTouchModeActive(boolean)
   */
  public void setTouchModeActive(boolean touchMode) {
    ipMapView.setTouchModeActive(touchMode);
  }
  
  /**
   * Sets the IpMapTouchesResponder for the current IpMapView.
   * 
   * @see IpMapView#setIpMapTouchesResponder(IpMapViewTouchesResponder)
   */
  public void setTouchesResponder(IpMapViewTouchesResponder callback) {
    ipMapView.setIpMapTouchesResponder(callback);
  }
  
  /**
   * Sets the PoiTouchEventsResponder for the current IpMapView.
   * 
   * @see IpMapView#setPoiTouchEventsResponder(PoiTouchEventsResponder)
   */
  public void setPoiTouchesResponder(PoiTouchEventsResponder callback) {
    ipMapView.setPoiTouchEventsResponder(callback);
  }
  
  public RelativeLayout getLayout() {
    return ipMapView.getLayout();
  }
  
  /**
   * Invalidates the current IpMapView.
   * 
   * @see IpMapView#invalidate()
   */
  @Deprecated
  public void invalidate() {
    ipMapView.invalidate();
  }
  
  /**
   * Clears the current IpMapView's cache.
   * 
   * @see IpMapView#clearCache()
   */
  public void clearCache() {
    ipMapView.clearCache();
  }
  
  /**
   * Sets the IpMapView's associated TileCacheServer.
   * 
   * @see IpMapView#setTileCacheServer(TileCacheServer)
   */
  public void setTileCacheServer(TileCacheServer tileCacheServer) {
    ipMapView.setTileCacheServer(tileCacheServer);
  }
  
  /**
   * Sets the IpMapView's minimum zoom level.
   * 
   * @see IpMapView#setMinZoomOut(int)
   */
  public void setMinZoom(int minZoomLevel) {
    ipMapView.setMinZoomOut(minZoomLevel);
  }
  
  /**
   * Sets the IpMapView's maximum zoom level.
   * 
   * @see IpMapView#setMaxZoomIn(int)
   */
  public void setMaxZoom(int maxZoomLevel) {
    ipMapView.setMaxZoomIn(maxZoomLevel);
  }
  
}
