/*
 * Draws a circle, set by a projected center and a radius in meters, with optional fill and
 * outline. The constructor makes a Paint only for each enabled part; draw culls against the shared
 * bounds, projects the center with calcScreenPosition and paints fill, then outline.
 */
package pt.qualevel.ipmaps.layers.freedrawlayer;

import android.graphics.Canvas;
import android.graphics.Paint;

import pt.qualevel.ipmaps.controllers.IpMapView;
import pt.qualevel.ipmaps.layers.IpBounds;
import pt.qualevel.ipmaps.tilecache.TileCache;

public class FreeCircle extends DrawingObject {

    private double[] centerCoords;
    private float radiusInMeters;
    private boolean fill, stroke;
    private Paint fillPaint;


    public FreeCircle (double[] newCircleCoord, float radiusInMeters_, boolean fill_, int fillColor, boolean stroke_, int strokeColor, IpBounds bounds_) {
        this.bounds = bounds_;

        this.centerCoords = newCircleCoord;
        this.radiusInMeters = radiusInMeters_;

        this.stroke = stroke_;
        this.fill = fill_;

        // Left null when the outline is off; draw reads it only when stroke is true.
        if (stroke) {
            this.p = new Paint();

            this.p.setColor(strokeColor);
            this.p.setStyle(Paint.Style.STROKE);
            this.p.setStrokeWidth(1f);
            this.p.setAntiAlias(true);
        }

        if (fill) {
            this.fillPaint = new Paint();
            this.fillPaint.setColor(fillColor);
            this.fillPaint.setStyle(Paint.Style.FILL);
            this.fillPaint.setAntiAlias(true);
        }
    }


    /**
     * Draws the circle fill and stroke
     */
    @Override
    public void draw (Canvas c, float resolution) {
        // This is resolution times 2^additiveZoom over RESOLUTIONS_ARRAY[0], so rad reduces to
        // radiusInMeters times 2^additiveZoom over that entry: one more additive zoom step doubles
        // the drawn radius.
        float scaleFactor = (float) (resolution / (TileCache.RESOLUTIONS_ARRAY[0] / (Math.pow(10.0, IpMapView.additiveZoom * Math.log10(2)))));

        // The radius widens the bounds, so a circle centered just outside the view still draws.
        if (insideBounds (this.centerCoords, this.bounds, this.radiusInMeters)) {
            double[] screenCoords = calcScreenPosition(this.centerCoords, resolution, this.bounds);
            float rad = ((this.radiusInMeters / resolution) * scaleFactor);

            // Fill is painted before the stroke, so the whole outline shows over it.
            if (this.fill) {
                c.drawCircle ((float) screenCoords[0], (float) screenCoords[1], rad, this.fillPaint);
            }

            if (this.stroke) {
                c.drawCircle ((float) screenCoords[0], (float) screenCoords[1], rad, this.p);
            }
        }
    }


}
