package pt.qualevel.ipmaps.layers;

import android.graphics.Canvas;

/**
 * Abstract class used to ensure all layers in the map follow the same protocol.
 */

public abstract class IpLayer {
  
  /**
   * Draws the specific layer data.
   * 
   * @param mZoom     the current specified zoom for the canvas
   */
  public void draw(Canvas canvas, int mZoom, float mResolution) {
  }

}
