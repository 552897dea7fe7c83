/*
 * Exercises SwipyRefreshLayout inside the real fr_orders layout by feeding it synthetic touch
 * sequences and recording the edge each refresh reports. setUp gives the layout a fixed size and a
 * listener that appends to refreshes. pull() builds a down event, four moves and an up along one
 * vertical line at x=240. The tests rely on the layout staying in the refreshing state until
 * setRefreshing(false) is called.
 */
package com.calsanor.setdriver.Utils.ui.swiper;

import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.fragment.app.FragmentActivity;

import com.calsanor.setdriver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The orders list layout: a pull on its top edge refreshes, a pull on its bottom edge loads more. */
@RunWith(RobolectricTestRunner.class)
public class SwipyRefreshLayoutTest {
    private SwipyRefreshLayout layout;
    /**
     * Each refresh callback appends its direction here, so both the order and the count of
     * refreshes can be checked.
     */
    private final List<SwipyRefreshLayoutDirection> refreshes = new ArrayList<>();

    @Before
    public void setUp() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setContentView(R.layout.fr_orders);
        layout = activity.findViewById(R.id.swipyrefreshlayout);
        // Measuring and laying out at 480×800 gives known bounds. A pull starting at y=100 is high
        // on the view, and one starting at y=700 is low on it.
        layout.measure(makeExactly(480), makeExactly(800));
        layout.layout(0, 0, 480, 800);
        layout.setOnRefreshListener(refreshes::add);
    }

    private static int makeExactly(int size) {
        return android.view.View.MeasureSpec.makeMeasureSpec(size, android.view.View.MeasureSpec.EXACTLY);
    }

    /**
     * Sends DOWN at fromY, then four equal MOVE steps 10 ms apart, then UP at toY. For example,
     * pull(100, 500) moves through 200, 300, 400 and 500, with UP at t+50.
     */
    private void pull(float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240, fromY, 0));
        float step = (toY - fromY) / 4;
        for (int i = 1; i <= 4; i++)
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 240, fromY + step * i, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 240, toY, 0));
    }

    @Test
    public void pullOnEachEdgeReportsThatEdge() {
        // A downward pull from high on the view reports the top edge and leaves the layout
        // refreshing.
        pull(100, 500);
        assertEquals(SwipyRefreshLayoutDirection.TOP, refreshes.get(0));
        assertTrue(layout.isRefreshing());

        // While a refresh runs, another pull starts nothing.
        pull(100, 500);
        // There is still only one entry, because the second pull came while the first refresh was
        // still running.
        assertEquals(1, refreshes.size());

        // Ending the refresh first lets the upward pull from low on the view register as BOTTOM.
        layout.setRefreshing(false);
        pull(700, 200);
        assertEquals(SwipyRefreshLayoutDirection.BOTTOM, refreshes.get(1));
    }

    @Test
    public void edgeOutsideDirectionAndShortPullDoNothing() {
        // With only TOP allowed, the upward pull from the bottom is ignored. The 40-pixel downward
        // pull is too short to trigger a refresh.
        layout.setDirection(SwipyRefreshLayoutDirection.TOP);
        pull(700, 200);
        pull(100, 140);
        assertTrue(refreshes.isEmpty());
        assertFalse(layout.isRefreshing());
    }
}
