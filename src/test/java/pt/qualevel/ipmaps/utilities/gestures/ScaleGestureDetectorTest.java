/*
 * Builds two-pointer touch events at fixed points and feeds a detector the start of a pinch and
 * then a cancel, recording each listener callback as a string. The test checks the order of
 * callbacks: the gesture begins, then ends with its cancelled flag set, and no scale step comes
 * between.
 */
package pt.qualevel.ipmaps.utilities.gestures;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The two-finger gesture as the map view feeds it: begin, moves, then the end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScaleGestureDetectorTest {

    /** Two fingers at (100,400) and (300,200). */
    private static MotionEvent twoFingers(int action) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // i = 0 gives (100,400) and i = 1 gives (300,200), so the fingers sit 200 px apart on
            // each axis.
            coords[i].x = 100 + 200 * i;
            coords[i].y = 400 - 200 * i;
        }
        // Both times are 0, the precisions are 1, and the meta, button, device, edge, source and
        // flag values are all 0; only the action changes between the events the test sends.
        return MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void cancelledGestureEndsWithNoFurtherScale() {
        final List<String> calls = new ArrayList<>();
        ScaleGestureDetector detector = new ScaleGestureDetector(null, new ScaleGestureDetector.OnScaleGestureListener() {
            // Each callback appends to the shared list, so any "scale" entry would break the exact
            // list expected below.
            public boolean onScale(ScaleGestureDetector d, int dX, int dY) { calls.add("scale"); return true; }
            public boolean onScaleBegin(ScaleGestureDetector d, int x, int y) { calls.add("begin"); return true; }
            public void onScaleEnd(ScaleGestureDetector d, boolean cancelled) { calls.add("end " + cancelled); }
        });
        // This action is a pointer going down as the second finger (pointer index 1), which is the
        // event the listener's begin is expected to follow.
        detector.onTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_2_DOWN));
        detector.onTouchEvent(twoFingers(MotionEvent.ACTION_CANCEL));
        assertEquals(Arrays.asList("begin", "end true"), calls);
    }
}
