package pt.qualevel.ipmaps.layers.freedrawlayer;

import android.graphics.Canvas;
import android.graphics.Paint;

import pt.qualevel.ipmaps.controllers.IpMapView;
import pt.qualevel.ipmaps.layers.IpBounds;

/**
 * Base for map drawings: holds the shared paint and the view bounds, and gives subclasses the
 * map-to-screen conversion and visibility tests. Coordinates are {x, y} with x growing right and y
 * growing up.
 */
public abstract class DrawingObject {

    private int id;

    protected Paint p;

    protected IpBounds bounds;


    public void setId (int id_) {
        this.id = id_;
    }

    public int getId () {
        return this.id ;
    }

    public void draw (Canvas c, float resolution) {
    }

    /**
     * Calculate the onscreen position of the given coords
     */
    protected double[] calcScreenPosition (double[] coords, float resolution, IpBounds bounds) {
        // Screen y grows downward while map y grows upward, so y is measured down from the top
        // edge. Example: top 1000, y 900, resolution 10, scaleFactor 1 gives yy = 10.
        double xx = ((coords[0] - bounds.getLeft()) / (double) resolution) * IpMapView.scaleFactor;
        double yy = ((bounds.getTop() - coords[1]) / (double) resolution) * IpMapView.scaleFactor;

        double[] coordsPosition = {xx, yy};

        return coordsPosition;
    }


    /**
     * Check if the coords are inside the bounds
     */
    protected boolean insideBounds (double[] coords, IpBounds bounds) {
        // Edges count as inside; only coordinates strictly beyond an edge are rejected.
        if (coords[0] < bounds.getLeft() || coords[0] > bounds.getRight() || coords[1] > bounds.getTop() || coords[1] < bounds.getBottom()) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * Check if the coords are inside the bounds with a + or - offset in meters
     */
    protected boolean insideBounds (double[] coords, IpBounds bounds, float offsetInMeters) {
        // The offset widens every side, so a shape whose centre is just outside can still be drawn
        // if it reaches into view.
        if (coords[0] < (bounds.getLeft() - offsetInMeters) || coords[0] > (bounds.getRight() + offsetInMeters) || coords[1] > (bounds.getTop() + offsetInMeters) || coords[1] < (bounds.getBottom() - offsetInMeters)) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * Check if the coords are inside the bounds with a + or - offset in pixels
     */
    protected boolean insideBounds (double[] coords, IpBounds bounds, float resolution, float offsetInPixels) {
        // Pixels become map units at this resolution, e.g. 3 px at 2.5 units per px is 7.5.
        float offsetInMeters = offsetInPixels * resolution;

        if (coords[0] < (bounds.getLeft() - offsetInMeters) || coords[0] > (bounds.getRight() + offsetInMeters) || coords[1] > (bounds.getTop() + offsetInMeters) || coords[1] < (bounds.getBottom() - offsetInMeters)) {
            return false;
        } else {
            return true;
        }
    }

}
