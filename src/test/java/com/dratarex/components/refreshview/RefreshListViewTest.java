/*
 * Exercises RefreshListView with a three-row list inside an 800-pixel frame, recording each
 * refresh callback so tests can check how often and which way it fired. Gestures are simulated by
 * dispatching a down, ten moves and an up straight to the view, then idling the main looper so
 * posted work runs. Tests cover pull-down refresh and its repeat after completion, short pulls,
 * pull-up and scroll-to-end loading, the no-more-data stop, and refreshing started from code.
 */
package com.dratarex.components.refreshview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Pull down to refresh, pull up / scroll to the end to load more, and the no-more-data stop. */
@RunWith(RobolectricTestRunner.class)
public class RefreshListViewTest {
    /**
     * Callbacks in order, "down" or "up"; tests compare its toString, such as "[down, down]".
     */
    private final List<String> calls = new ArrayList<>();
    private RefreshListView refreshView;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        refreshView = new RefreshListView(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(refreshView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 800));
        activity.setContentView(root);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            rows.add("row " + i);
        }
        refreshView.getRefreshableView().setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        refreshView.setOnRefreshListener(new RefreshBase.RefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(RefreshBase<ListView> view) {
                calls.add("down");
            }

            @Override
            public void onPullUpToRefresh(RefreshBase<ListView> view) {
                calls.add("up");
            }
        });
        // Laid out last, so the view has its size before any drag.
        layout();
    }

    private void layout() {
        // Idles, then measures and lays out at 480x800 twice, so work posted during the first pass
        // has run before the second.
        ShadowLooper.idleMainLooper();
        View root = (View) refreshView.getParent();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        ShadowLooper.idleMainLooper();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    private void drag(float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        // Every event shares the down time t; moves are spaced 10 ms apart and the up comes at t
        // plus 200.
        refreshView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten equal steps: from 100 to 700 gives y = 160, 220, and so on up to 700.
            float y = fromY + (toY - fromY) * i / 10;
            refreshView.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        refreshView.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, toY, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void pullingDownFarEnoughRefreshesOnceUntilComplete() {
        // A 600-pixel pull down starts exactly one refresh.
        drag(100, 700);
        assertEquals("[down]", calls.toString());
        assertTrue(refreshView.isPullRefreshing());
        assertEquals("正在加载...", refreshView.getHeaderLoadingLayout().getHintText());

        // while refreshing, another pull does not ask again
        drag(100, 700);
        assertEquals("[down]", calls.toString());

        refreshView.onPullDownRefreshComplete();
        // One second of clock lets the view scroll back, so scrollY is 0 before the next pull.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(refreshView.isPullRefreshing());
        assertEquals(0, refreshView.getScrollY());
        drag(100, 700);
        assertEquals("[down, down]", calls.toString());
    }

    @Test
    public void aShortPullDoesNotRefresh() {
        // A 60-pixel pull is too short to start a refresh.
        drag(100, 160);
        assertTrue(calls.isEmpty());
        assertFalse(refreshView.isPullRefreshing());
    }

    @Test
    public void pullingUpLoadsMoreOnlyWhileThereIsMoreData() {
        // Enabled here so that an upward drag can load more.
        refreshView.setPullLoadEnabled(true);
        drag(700, 100);
        assertEquals("[up]", calls.toString());
        assertTrue(refreshView.isPullLoading());
        refreshView.onPullUpRefreshComplete();
        assertFalse(refreshView.isPullLoading());

        // After setHasMoreData(false), the footer shows its no-more-data hint and a further
        // pull-up adds no call.
        refreshView.setHasMoreData(false);
        assertEquals("没有更多数据了", refreshView.getFooterLoadingLayout().getHintText());
        drag(700, 100);
        assertEquals("[up]", calls.toString());
    }

    @Test
    public void scrollingToTheEndLoadsMoreWhenScrollLoadIsOn() {
        refreshView.setScrollLoadEnabled(true);
        // Laid out again after enabling scroll load; three rows in 800 pixels already show the
        // list's end, so an idle scroll state alone asks for more.
        layout();
        refreshView.onScrollStateChanged(refreshView.getRefreshableView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals("[up]", calls.toString());

        refreshView.onPullUpRefreshComplete();
        refreshView.setHasMoreData(false);
        // With no more data, reaching the end again adds no call.
        refreshView.onScrollStateChanged(refreshView.getRefreshableView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals("[up]", calls.toString());
        assertFalse(refreshView.isHasMoreData());
    }

    @Test
    public void doPullRefreshingShowsTheRefreshButLeavesTheLoadToTheCaller() {
        // Puts the view into refreshing state without calling the listener; the caller starts its
        // own load.
        refreshView.doPullRefreshing();
        ShadowLooper.idleMainLooper();
        assertEquals("[]", calls.toString());
        assertTrue(refreshView.isPullRefreshing());
    }
}
