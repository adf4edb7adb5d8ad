/*
 * Checks the behaviour the app's pull lists and swipe rows rest on, hosted in a bare Activity.
 * Each list test repeats its steps on an AbPullListView and a ZListView, which the array types
 * prove is a subclass of it. Views are laid out in a 480 by 800 content area and driven by
 * synthetic touch drags, with the main looper run so layout and posted tasks finish before
 * assertions.
 */
package com.jalsavik.zhaimao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalsavik.zhaimao.abview.AbPullListView;
import com.jalsavik.zhaimao.swipemenulistview.AbOnListViewListener;
import com.jalsavik.zhaimao.zlistview.listener.SimpleSwipeListener;
import com.jalsavik.zhaimao.zlistview.widget.ZListView;
import com.jalsavik.zhaimao.zlistview.widget.ZSwipeItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the screens' pull lists and swipe rows rest on. */
@RunWith(RobolectricTestRunner.class)
public class ListViewsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Listener callbacks in the order they fire; JUnit builds a new instance per test, so it
     * starts empty.
     */
    private final List<String> got = new ArrayList<String>();

    private void show(View v) {
        activity.setContentView(v, new ViewGroup.LayoutParams(480, 800));
        // Idling the looper runs the layout pass, so the views have positions before any touch.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Sends DOWN, twenty MOVE events 10 ms apart and UP at 220 ms, then runs delayed UI tasks so
     * animations and callbacks posted by the view complete. Example: y from 100 to 600 moves 25 px
     * a step, landing on 125, 150 and so on up to 600.
     */
    private static void drag(View v, int x0, int y0, int x1, int y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 20; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 20, y0 + (y1 - y0) * i / 20, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x1, y1, 0));
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
    }

    /**
     * Setting an adapter again on the same list rebuilds its wrapper, which the header test relies
     * on.
     */
    private AbPullListView list(AbPullListView lv) {
        lv.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
        show(lv);
        return lv;
    }

    @Test
    public void bothPullListsAddOneHeaderRowThatTakesNoClick() {
        for (AbPullListView lv : new AbPullListView[] {new AbPullListView(activity), new ZListView(activity)}) {
            list(lv);
            // Position 0 is the list's own header row, so the first item sits at position 1.
            assertEquals("a", lv.getItemAtPosition(1));
            assertFalse(lv.getAdapter().isEnabled(0));
            TextView header = new TextView(activity);
            // One more header, added before the adapter is set again, shifts the first item one
            // place, to position 2.
            lv.addHeaderView(header);
            list(lv);
            assertEquals("a", lv.getItemAtPosition(2));
        }
    }

    @Test
    public void pullDownRefreshesAndPullUpLoadsMore() {
        for (AbPullListView lv : new AbPullListView[] {new AbPullListView(activity), new ZListView(activity)}) {
            got.clear();
            lv.setAbOnListViewListener(new AbOnListViewListener() {
                @Override
                public void onRefresh() {
                    got.add("refresh");
                }

                @Override
                public void onLoadMore() {
                    got.add("more");
                }
            });
            list(lv);
            // A 500 px pull down from near the top fires onRefresh once.
            drag(lv, 100, 100, 100, 600);
            assertEquals(Arrays.asList("refresh"), got);
            // Resets the header so a later pull can fire again.
            lv.stopRefresh();
            // Pulling up 300 px fires nothing while load more is still at its default, off.
            drag(lv, 100, 600, 100, 300);
            assertEquals("load more is off until enabled", Arrays.asList("refresh"), got);
            lv.setPullLoadEnable(true);
            // Idling lets the enabled footer be laid out before the next drag.
            ShadowLooper.idleMainLooper();
            drag(lv, 100, 600, 100, 300);
            assertEquals(Arrays.asList("refresh", "more"), got);
            lv.stopLoadMore();
            // With refresh turned off a pull down adds nothing, so the list stays at refresh,
            // more.
            lv.setPullRefreshEnable(false);
            drag(lv, 100, 100, 100, 600);
            assertEquals(Arrays.asList("refresh", "more"), got);
        }
    }

    @Test
    public void swipeRowOpensAndCloses() {
        // The first child, 100 px wide, is the button area and the second, full width, is the
        // surface the finger drags.
        ZSwipeItem row = new ZSwipeItem(activity);
        TextView buttons = new TextView(activity);
        row.addView(buttons, new FrameLayout.LayoutParams(100, FrameLayout.LayoutParams.MATCH_PARENT));
        TextView surface = new TextView(activity);
        row.addView(surface, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 80));
        row.addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onOpen(ZSwipeItem layout) {
                got.add("open");
            }

            @Override
            public void onClose(ZSwipeItem layout) {
                got.add("close");
            }
        });
        FrameLayout root = new FrameLayout(activity);
        root.addView(row, new FrameLayout.LayoutParams(480, FrameLayout.LayoutParams.WRAP_CONTENT));
        show(root);
        // A 100 px drag left opens the row: the surface moves to left -100 and the buttons lie
        // within the 480 px width.
        drag(row, 400, 40, 300, 40);
        assertEquals(-100, surface.getLeft());
        assertTrue(buttons.getLeft() < 480);
        // Closing without animation puts the surface back at 0 at once and fires onClose after the
        // earlier onOpen.
        row.close(false);
        assertEquals(0, surface.getLeft());
        assertEquals(Arrays.asList("open", "close"), got);
    }
}
