package pt.qualevel.ipmaps.layers;

import pt.qualevel.ipmaps.controllers.IpMapView;
import pt.qualevel.ipmaps.tilecache.TileCache;
import pt.qualevel.ipmaps.utilities.MathHelper;

/**
 * Contains all the map logic in Mercator coordinates and all the necessary functions for having a map showing and working properly.
 */

public class IpBounds {

  /**
   * Width and height are in pixels; left, right, top and bottom are Mercator metres, so a span
   * equals pixels times mResolution.
   */
  private double mResolution;     // the resolution of the image in meters/pixel
  private int mWidth;             // display width in pixels
  private int mHeight;            // display height in pixels
  private double mLeft;           // left mercator position
  private double mRight;          // right mercator position
  private double mTop;            // top mercator position
  private double mBottom;         // bottom mercator position

  /**
   * These limits mark the edge of the square Mercator world, about ±20037508 metres on each axis;
   * moveByPixels clamps the bounds to them.
   */
  private final int LEFT_MERCATOR_LIMIT = -20037508;
  private final int TOP_MERCATOR_LIMIT = 20037508;
  private final int RIGHT_MERCATOR_LIMIT = 20037508;
  private final int BOTTOM_MERCATOR_LIMIT = -20037508;

  /**
   * Center point based initializer.
   * The given GPS coordinates are converted to Mercator and stored!
   * 
   * @param mZoom                  the current zoom on the IpMapView
   * @param dispW                  the display width
   * @param dispH                  the display height
   * @param centerWGS84Latitude    the center point latitude
   * @param centerWGS84Longitude   the center point longitude
   */
  public IpBounds(int mZoom, int dispW, int dispH, double centerWGS84Latitude, double centerWGS84Longitude) {
    mWidth = dispW;
    mHeight = dispH;
    // mZoom must be a valid index into RESOLUTIONS_ARRAY, otherwise this throws
    // ArrayIndexOutOfBoundsException.
    mResolution = TileCache.RESOLUTIONS_ARRAY[mZoom];
    
    // convert centerLatitude and centerLongitude to Mercator
    double[] mercatorGps = MathHelper.Compass.convertWGS84ToMercator(centerWGS84Latitude, centerWGS84Longitude);
    
    // The converter returns the pair in {x, y} order, so index 1 is the northing and index 0 the
    // easting.
    setCenterPosition(mercatorGps[1], mercatorGps[0]);
  }

  /**
   * Getters and setters.
   */

  public double getResolution() {
    return mResolution;
  }

  public int getWidth() {
    return mWidth;
  }

  public int getHeight() {
    return mHeight;
  }

  public double getLeft() {
    return mLeft;
  }

  public double getRight() {
    return mRight;
  }

  public double getTop() {
    return mTop;
  }

  public double getBottom() {
    return mBottom;
  }

  public void setResolution(double mNewResolution) {
    mResolution = mNewResolution;
  }
  
  /**
   * Responsible for proportionally adjusting the map's bounds.
   * 
   * @param mZoom           the current zoom on the IpMapView
   * @param newResolution   the new calculated resolution for the display
   * 
   * @see IpBounds#setResolution(double)
   */
  public void setResolution(int mZoom, double newResolution) {
    double auxLeft, auxRight, auxTop, auxBottom;

    // When zooming in, each span shrinks by half, a quarter from each side; for example, left 0
    // and right 400 become 100 and 300. This fixed ratio assumes each resolution step is
    // half or double the last.
    if(newResolution < mResolution) {
      mResolution = newResolution;

      // recalculate bounds
      auxLeft = (mRight - mLeft) / 4.0;
      mLeft += auxLeft;
      mRight -= auxLeft;

      auxTop = (mTop - mBottom) / 4.0;
      mTop += -auxTop;
      mBottom += auxTop;
    } else if(newResolution > mResolution) {
      mResolution = newResolution;

      // recalculate bounds
      auxLeft = (mRight - mLeft) / 2.0;
      mLeft -= auxLeft;
      mRight += auxLeft;

      auxTop = (mTop - mBottom) / 2.0;
      mTop += auxTop;
      mBottom -= auxTop;
    }
  }

  /**
   * Responsible for proportionally adjusting the map's bounds, and for adding an offset as well
   * (normally used if the mapView was displaced while it was zooming).
   * 
   * @param mZoom           the current zoom on the IpMapView
   * @param newResolution   the new calculated resolution for the display
   * @param difFromCenterX  the horizontal displacement of the ipMapView in pixels
   * @param difFromCenterY  the vertical displacement of the ipMapView in pixels
   * 
   * @see IpBounds#setResolution(int, double)
   */
  public void setResolution(int mZoom, float newResolution, int difFromCenterX, int difFromCenterY) {
    // The pan is applied at the old resolution, before the zoom changes.
    moveByPixels(difFromCenterX, difFromCenterY);

    setResolution(mZoom, newResolution);
  }

  public void setWidth(int mWidth) {
    this.mWidth = mWidth;
  }

  public void setHeight(int mHeight) {
    this.mHeight = mHeight;
  }

  public void setLeft(double mLeft) {
    this.mLeft = mLeft;
  }

  public void setRight(double mRight) {
    this.mRight = mRight;
  }

  public void setTop(double mTop) {
    this.mTop = mTop;
  }

  public void setBottom(double mBottom) {
    this.mBottom = mBottom;
  }

  /**
   * Sets the bounds around the given center for the current resolution and display size.
   * 
   * @param centerLatitudeMercator    the center latitude mercator value
   * @param centerLongitudeMercator   the center longitude mercator value
   */
  public void setCenterPosition(double centerLatitudeMercator, double centerLongitudeMercator) {
    // Dividing by scaleFactor turns device pixels into map pixels. Taking the hypotenuse and then
    // cos and sin of its angle gives back the width and height, each divided by scaleFactor; for
    // example, 800 by 600 with a scaleFactor of 2 gives 400 by 300.
    double lHyp = Math.sqrt(Math.pow(mWidth, 2) + Math.pow(mHeight, 2)) / IpMapView.scaleFactor;
    double lAngle = Math.atan2(mHeight, mWidth);
    double newOX = lHyp * Math.cos(lAngle);
    double newOY = lHyp * Math.sin(lAngle);

    double halfDispW = newOX / 2.0, halfDispH = newOY / 2.0;

    mLeft = centerLongitudeMercator - (mResolution * halfDispW);
    mRight = centerLongitudeMercator + mResolution * halfDispW;
    mTop = centerLatitudeMercator + mResolution * halfDispH;
    mBottom = centerLatitudeMercator - mResolution * halfDispH;
  }

  /**
   * Get the latitude of the mercator corresponding to the center point of the current bounds.
   * 
   * @return centerLatitudeMercator    the corresponding center latitude mercator value
   */
  public double getCenterMercatorLatitude() {
    // This is the midpoint, which equals (top + bottom) / 2.
    return (mTop - mBottom) / 2.0 + mBottom;
  }

  /**
   * Get the longitude of the mercator corresponding to the center point of the current bounds.
   * 
   * @return centerLongitudeMercator    the corresponding center longitude mercator value
   */
  public double getCenterMercatorLongitude() {
    return (mRight - mLeft) / 2.0 + mLeft;
  }
  
  /**
   * Move the map by the desired amount of pixels (used to move by mouse or user finger).
   */
  public void moveByPixels(int movX, int movY) {
    // Positive movY moves the bounds down, because screen y grows downwards while Mercator y grows
    // upwards.
    mLeft += movX * mResolution;
    mRight += movX * mResolution;
    mBottom -= movY * mResolution;
    mTop -= movY * mResolution;

    // test for invalid view
    if(mLeft < LEFT_MERCATOR_LIMIT) {
      mLeft = LEFT_MERCATOR_LIMIT;
      mRight = mLeft + mWidth / IpMapView.scaleFactor * mResolution;
    }

    if(mRight > RIGHT_MERCATOR_LIMIT) {
      mRight = RIGHT_MERCATOR_LIMIT;
      mLeft = mRight - mWidth / IpMapView.scaleFactor * mResolution;
    }

    if(mBottom < BOTTOM_MERCATOR_LIMIT) {
      mBottom = BOTTOM_MERCATOR_LIMIT;
      mTop = mBottom + mHeight / IpMapView.scaleFactor * mResolution;
    }

    if(mTop > TOP_MERCATOR_LIMIT) {
      mTop = TOP_MERCATOR_LIMIT;
      mBottom = mTop - mHeight / IpMapView.scaleFactor * mResolution;
    }
  }

  /**
   * Moves the bounds by the offsets specified.
   */
  public void moveByMercator(int wOffset, int hOffset) {
    moveHorizontal(wOffset);
    moveVertical(hOffset);
  }

  /**
   * Moves the bounds horizontally.
   */
  private void moveHorizontal(double wOffset) {
    mLeft += wOffset;
    mRight += wOffset;
  }

  /**
   * Moves the bounds vertically.
   */
  private void moveVertical(double hOffset) {
    mTop += hOffset;
    mBottom += hOffset;
  }

}
