/*
 * Keeps an ordered list of drawing objects that all share this layer's bounds and paints them each
 * frame. The add methods either take projected coordinates as they are or first convert latitude
 * and longitude with MathHelper.Compass.convertWGS84ToMercator, then append a point, path or
 * circle. draw fills the background and then draws each object in insertion order, so later
 * additions paint over earlier ones.
 */
package pt.qualevel.ipmaps.layers.freedrawlayer;

import android.graphics.Canvas;
import android.graphics.Color;

import java.util.ArrayList;

import pt.qualevel.ipmaps.layers.IpBounds;
import pt.qualevel.ipmaps.layers.IpLayer;
import pt.qualevel.ipmaps.utilities.MathHelper;

public class FreeDrawLayer extends IpLayer {

    /**
     * Coordinate arrays are in [longitude, latitude] order, so index 0 becomes the screen x in
     * calcScreenPosition.
     */
    public static final int LONGITUDE_INDEX = 0;
    public static final int LATITUDE_INDEX = 1;

    private ArrayList<DrawingObject> freeDrawings;
    private IpBounds bounds;

    private int backgroundColor;


    public FreeDrawLayer (IpBounds bounds_) {
        this.bounds = bounds_;
        this.freeDrawings = new ArrayList<DrawingObject>();

        // With the default drawColor blend mode a transparent color leaves the canvas unchanged,
        // so the layer adds only its objects.
        this.backgroundColor = Color.TRANSPARENT;
    }

    public void setBackgroundColor (int color) {
        this.backgroundColor = color;
    }


    public void addPointMercator (double[] drawingCoords, int color) {
        // Copied so later changes by the caller to the array do not move the stored point.
        double[] coords = drawingCoords.clone();
        FreePoint newPoint = new FreePoint (coords, this.bounds, color);
        freeDrawings.add(newPoint);
    }


    public void addPoint (float[] drawingWGS84Coords, int color) {

        float lat = drawingWGS84Coords[LATITUDE_INDEX];
        float lon = drawingWGS84Coords[LONGITUDE_INDEX];

        double[] point = MathHelper.Compass.convertWGS84ToMercator(lat, lon);

        FreePoint newPoint = new FreePoint(point, this.bounds, color);
        freeDrawings.add(newPoint);
    }

    public void addLineMercator (ArrayList<double[]> drawingCoords, boolean fill, int fillColor, boolean stroke, int strokeColor, float lineWidth) {
        // Unlike addPointMercator, the caller's list is kept, not copied, so changes to it show up
        // on the next draw.
        FreePath newPath = new FreePath(drawingCoords, this.bounds, fill, fillColor, stroke, strokeColor, lineWidth);
        freeDrawings.add(newPath);
    }


    public void addPath (ArrayList<double[]> drawingWGS84Coords, boolean fill, int fillColor, boolean stroke, int strokeColor, float lineWidth) {

        ArrayList<double[]> newDrawingMercatorCoords = new ArrayList<double[]>(drawingWGS84Coords.size());
        for (double[] ds : drawingWGS84Coords) {
            double lat = ds[LATITUDE_INDEX];
            double lon = ds[LONGITUDE_INDEX];

            double[] point = MathHelper.Compass.convertWGS84ToMercator(lat, lon);
            newDrawingMercatorCoords.add(point);
        }

        FreePath newPath = new FreePath(newDrawingMercatorCoords, this.bounds, fill, fillColor, stroke, strokeColor, lineWidth);
        freeDrawings.add(newPath);
    }


    public void addCircleMercator (double newCircleLatitude, float newCircleLongitude, float radiusInMeters, boolean fill, int fillColor, boolean stroke, int strokeColor) {
        // Stored as [longitude, latitude], the same x-then-y order the other objects use.
        double[] coords = {newCircleLongitude, newCircleLatitude};

        FreeCircle newCircle = new FreeCircle(coords, radiusInMeters, fill, fillColor, stroke, strokeColor,  this.bounds);
        freeDrawings.add(newCircle);
    }


    public void addCircle (float newCircleLatitude, float newCircleLongitude, float radiusInMeters, boolean fill, int fillColor, boolean stroke, int strokeColor) {
        double[] point = MathHelper.Compass.convertWGS84ToMercator(newCircleLatitude, newCircleLongitude);

        FreeCircle newCircle = new FreeCircle(point, radiusInMeters, fill, fillColor, stroke, strokeColor,  this.bounds);
        freeDrawings.add(newCircle);
    }


    public void cleanAll () {
        // A new empty list replaces the old one; bounds and background color are kept.
        freeDrawings = new ArrayList<DrawingObject>();
    }



    /**
     * Fills the background color and draws every object of the layer.
     */
    @Override
    public void draw (Canvas c, int zoom, float resolution) {
        c.drawColor(this.backgroundColor);

        for (DrawingObject object : this.freeDrawings) {
            // Each object decides from its own bounds check whether to paint.
            object.draw(c, resolution);
        }
    }


}
