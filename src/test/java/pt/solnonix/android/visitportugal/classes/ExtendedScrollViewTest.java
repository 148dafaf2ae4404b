package pt.solnonix.android.visitportugal.classes;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The detail screens follow the scroll of their ExtendedScrollView.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExtendedScrollViewTest {

    @Test
    public void reportsEachScrollToItsListener() {
        ExtendedScrollView scrollView = new ExtendedScrollView(RuntimeEnvironment.getApplication(), null);
        View content = new View(RuntimeEnvironment.getApplication());
        content.setMinimumHeight(1000);
        scrollView.addView(content, new LayoutParams(100, 1000));
        scrollView.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
        scrollView.layout(0, 0, 100, 100);
        final int[] reported = new int[2];
        scrollView.setScrollViewListener((view, x, y, oldx, oldy) -> {
            reported[0] = y;
            reported[1] = oldy;
        });

        scrollView.scrollTo(0, 40);
        scrollView.scrollTo(0, 70);
        assertEquals(70, reported[0]);
        assertEquals(40, reported[1]);
    }
}
