package pt.qualevel.ipmaps.layers.freedrawlayer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.Vector;

import pt.qualevel.ipmaps.layers.IpBounds;
import pt.qualevel.ipmaps.utilities.logs.L;

/**
 * Polyline through map coordinates, drawn with an optional stroke and a second stroke-style paint
 * when fill is set.
 */
public class FreePath extends DrawingObject {

    private static final String CLASS_IDENTIFIER = FreePath.class.getSimpleName();

    private ArrayList<double[]> pathCoords;
    private boolean fill, stroke;
    private Paint fillPaint;


    public FreePath (ArrayList<double[]> pathCoords_, IpBounds bounds_, boolean fill_, int fillColor, boolean stroke_, int strokeColor, float lineWidth) {

        this.bounds = bounds_;
        this.pathCoords = pathCoords_;

        this.fill = fill_;
        this.stroke = stroke_;

        if (stroke) {
            this.p = new Paint();

            this.p.setColor(strokeColor);
            this.p.setStyle(Paint.Style.STROKE);
            this.p.setStrokeWidth(lineWidth);
            this.p.setAntiAlias(true);
        }

        if (fill) {
            this.fillPaint = new Paint();

            this.fillPaint.setColor(fillColor);
            // Despite the name this paint uses stroke style, narrower by 6 px, giving an inner
            // line over the outer stroke. A lineWidth below 6 gives a negative width.
            this.fillPaint.setStyle(Paint.Style.STROKE);
            this.fillPaint.setStrokeWidth(lineWidth - 6f);
            this.fillPaint.setAntiAlias(true);
        }
    }


    @Override
    public void draw (Canvas c, float resolution) {
        // The first coordinate is read with no size check, so an empty list throws.
        int size = this.pathCoords.size();

        Path path = new Path();

        double[] pathStart = calcScreenPosition(this.pathCoords.get(0), resolution, this.bounds);

        double xxi = pathStart[0];
        double yyi = pathStart[1];
        path.moveTo((float) xxi, (float) yyi);

        boolean drawThisThing = false;

        for (int i = 1; i < size; i++) {

            double[] dot = this.pathCoords.get(i);
            double[] end = calcScreenPosition(dot, resolution, this.bounds);
            double xx = end[0];
            double yy = end[1];

            path.lineTo((float) xx, (float) yy);


            // the path is drawn if any of its following points is visible
            if (insideBounds (dot, this.bounds)) {
                drawThisThing = true;
            }

        }

        if (drawThisThing) {
            if (this.stroke) {
                c.drawPath(path, this.p);
            }

            // Drawn second so the narrower inner line sits on top of the outer stroke.
            if (this.fill) {
                c.drawPath(path, this.fillPaint);
            }
        }
    }


    /**
     * simplify( vertices[], tolerance )
     *    returns: simplified vertices[] array
     *
     * This Function adds just an array list wrapper around the final solution
     */
    public static ArrayList<float[]> simplifyLine2D (float tol, ArrayList<float[]> pointsArrayList) {
        // Each input array gives x at [0] and y at [1]. The stage-1 code reads element 0, so the
        // list must not be empty.
        int n = pointsArrayList.size();

        Tuple2f[] pointsArray = new Tuple2f[n];
        int index = 0;
        for (float[] points : pointsArrayList) {
            Tuple2f t = new Tuple2f(points[0], points[1]);
            pointsArray[index++] = t;
        }

        // Squared distances are compared with the squared tolerance, so no square roots are
        // needed.
        float tol2 = tol * tol;
        // stage 1. vertex reduction
        // vertices closer than the tolerance to the last kept one are dropped

        Tuple2f[] pArrayStage1 = new Tuple2f[n];
        int[] mk = new int[n];
        Vector sV = new Vector();

        for (int b = 0; b < n; b++) {//  MARK ALL POINTS FOR DELETION
            mk[b] = 0;
        }
        pArrayStage1[0] = pointsArray[0];
        int k = 1;
        int pv = 0;
        for (int i = 1; i < n; i++) {
            // Compared with the last kept vertex, not the previous one, so a run of small steps
            // still collapses.
            if (pointsArray[i].distanceSquared(pointsArray[pv]) < tol2) {
                continue;
            }
            pArrayStage1[k++] = pointsArray[i];
            pv = i;
        }
        // The last vertex is always kept, even when it lies within tolerance of the previous kept
        // one.
        if (pv < n - 1) {
            pArrayStage1[k++] = pointsArray[n - 1];  // finish at the end
        }


        // stage 2. Douglas-Peucker polyline simplify
        mk[0] = mk[k - 1] = 1;   // mark the first and last vertices
        simplifyDP2D(tol, pArrayStage1, 0, k - 1, mk );
        // copy marked vertices to the output simplified polyline
        for (int i = 0; i < k ; i++) {
            if (mk[i] == 1) {
                sV.add(pArrayStage1[i]);
            }
        }

        Tuple2f[] out = new Tuple2f[sV.size()];
        sV.copyInto(out);


        ArrayList<float[]> outOk = new ArrayList<float[]>();
        for (int kk = 0; kk < out.length; kk++) {
            outOk.add(new float[] {out[kk].x, out[kk].y});
        }

        L.d(CLASS_IDENTIFIER, "    >>>   INITIAL:" + n + "          FINAL:" + out.length);
        return outOk;


    }


    /*
        simplifyDP2D():
         This is the Douglas-Peucker recursive simplification routine
         It just marks vertices that are part of the simplified polyline
         for approximating the polyline subchain pv[j] to pv[k].
        Input:  tol = approximation tolerance
                pv[] = polyline array of vertex points
                j, k = indices for the subchain pv[j] to pv[k]
        Output: mk[] = array of markers matching vertex array pv[]
    */
    private static void simplifyDP2D (float tol, Tuple2f[] pointsArray, int j, int k, int[] mk) {
        if (k <= j + 1) { // there is nothing to simplify
            return;
        }

        // check for adequate approximation by segment S from pv[j] to pv[k]
        int maxi     = j;          // index of vertex farthest from S
        float maxd2 = 0f;         // distance squared of farthest vertex
        float tol2 = tol * tol;    // tolerance squared

        Tuple2f u = pointsArray[k].minus(pointsArray[j]);       // segment direction vector

        float cu = u.dot(u);
        for (int i = j + 1; i < k; i++) {
            // compute distance squared
            Tuple2f w = pointsArray[i].minus(pointsArray[j]);
            float cw = w.dot(u);
            float dv2;
            // Past either end of the segment the distance is measured to that nearest endpoint.
            if (cw <= 0) {
                dv2 = pointsArray[i].distanceSquared(pointsArray[j]);
            } else if (cu <= cw) {
                dv2 = pointsArray[i].distanceSquared(pointsArray[k]);
            } else {
                float b = cw / cu;
                // Subtracting u times -b adds b*u, giving the projection of point i on the
                // segment.
                Tuple2f Pb = pointsArray[j].minus(u.times(-b));
                dv2 = pointsArray[i].distanceSquared(Pb);
            }
            if (dv2 <= maxd2) {
                continue;
            }
            maxi = i;
            maxd2 = dv2;
        }
        // Recursion ends when every inner vertex lies within tolerance, or the subchain has no
        // inner vertex.
        if (maxd2 > tol2) { // error is worse than the tolerance
            // split the polyline at the farthest vertex from S
            mk[maxi] = 1;      // mark v[maxi] for the simplified polyline
            // recursively simplify the two subpolylines at v[i]
            simplifyDP2D(tol, pointsArray, j, maxi, mk);  // polyline v[j] to v[maxi]
            simplifyDP2D(tol, pointsArray ,maxi, k, mk);  // polyline v[maxi] to v[k]
        }
        // else the approximation is OK, so ignore intermediate vertices
        return;
    }


}
