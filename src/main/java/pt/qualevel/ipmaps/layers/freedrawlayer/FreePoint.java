/*
 * Draws a single projected point as a small filled dot of fixed screen size, culled against the
 * shared bounds.
 */
package pt.qualevel.ipmaps.layers.freedrawlayer;

import android.graphics.Canvas;
import android.graphics.Paint;

import pt.qualevel.ipmaps.layers.IpBounds;

public class FreePoint extends DrawingObject {

    private final int POINT_RADIUS = 3;
    private double[] centerCoords;

    public FreePoint (double[] centerCoords_, IpBounds bounds_, int color) {
        this.bounds = bounds_;
        this.centerCoords = centerCoords_;

        this.p = new Paint();
        this.p.setColor(color);
        this.p.setStyle(Paint.Style.FILL_AND_STROKE);

        // The stroke is centered on the edge, so with FILL_AND_STROKE the dot shows a radius of 3
        // + 3 = 6 pixels.
        this.p.setStrokeWidth(2 * POINT_RADIUS);
        this.p.setAntiAlias(true);
    }


    /**
     * Draws the point as a circle
     */
    @Override
    public void draw (Canvas c, float resolution) {
        // The 3-pixel margin becomes meters here; at 2 meters per pixel it is 6 meters.
        if (insideBounds(this.centerCoords, this.bounds, resolution, POINT_RADIUS)) {
            double[] screenCoords = calcScreenPosition(this.centerCoords, resolution, this.bounds);

            c.drawCircle((float) screenCoords[0], (float) screenCoords[1], (float) POINT_RADIUS, this.p);
        }
    }


}
