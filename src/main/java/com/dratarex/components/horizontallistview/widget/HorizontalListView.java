/*
 * Lays out adapter items in one horizontal row and scrolls them by a pixel offset, currentX. Touch
 * events go to a GestureDetector that drags, flings through a Scroller, or maps a tap to an item
 * click; each of these only updates currentX and requests a layout. onLayout then recycles every
 * child, walks the adapter from position 0 summing measured widths, attaches only the items that
 * overlap the visible window, and recomputes maxX and firstPosition. Views that leave the screen
 * are pooled by view type and reused by obtainView, and the data-set observer clears the pools and
 * children whenever the adapter reports a change.
 */
package com.dratarex.components.horizontallistview.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;
import android.util.SparseArray;

import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * 横向滚动的列表：适配器的项从左到右排列，手指左右拖动或快速滑动来滚动，点一项触发OnItemClickListener。
 * 高度为wrap_content时取各项中最高的。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    protected ListAdapter adapter;
    /** 屏幕外回收的项View，按适配器的view type分开 */
    private final SparseArray<LinkedList<View>> recycled = new SparseArray<>();
    /**
     * Records the view type each obtained view was created with, keyed by identity, so recycle can
     * return the view to the matching pool.
     */
    private final Map<View, Integer> viewTypes = new IdentityHashMap<>();
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    /** 内容的滚动位置（像素） */
    private int currentX;
    /**
     * Largest allowed currentX, set by onLayout to total content width minus visible width; it
     * stays unbounded until the first layout so earlier scroll requests are not clamped to zero.
     */
    private int maxX = Integer.MAX_VALUE;
    private final int touchSlop;
    private float downX;
    /** 左边第一个可见项的位置 */
    private int firstPosition;

    /**
     * onChanged keeps the scroll offset so refreshed data does not jump back to the start, while
     * onInvalidated also resets the offset to 0.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            resetList(false);
        }

        @Override
        public void onInvalidated() {
            resetList(true);
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        touchSlop = android.view.ViewConfiguration.get(context).getScaledTouchSlop();
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stopping a running fling on touch-down lets a new drag start from wherever the
                // content stopped.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the current x, so dragging the finger left
                // gives a positive value and moves toward larger offsets.
                scrollContentTo(currentX + (int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated because a leftward fling must increase currentX; the fling
                // range is limited to 0..maxX.
                scroller.fling(currentX, 0, (int) -velocityX, 0, 0, Math.max(maxX, 0), 0, 0);
                // Starts the frame loop that computeScroll keeps going until the fling ends.
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Rect rect = new Rect();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains((int) e.getX(), (int) e.getY())) {
                        // Children are added left to right starting at firstPosition, so child
                        // index i is adapter position firstPosition + i.
                        int position = firstPosition + i;
                        performItemClick(child, position, adapter.getItemId(position));
                        return true;
                    }
                }
                return false;
            }
        });
        // Clears the ViewGroup default that marks this view as not drawing itself.
        setWillNotDraw(false);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Detaching the observer keeps changes in the old adapter from resetting this list.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // A new adapter always starts at offset 0 with empty pools.
        resetList(true);
    }

    /**
     * Drops all children and both pools so views built by an old adapter are never reused, and
     * unbounds maxX until the next layout measures the content; toStart also zeroes the offset and
     * halts any fling.
     */
    private void resetList(boolean toStart) {
        removeAllViewsInLayout();
        recycled.clear();
        viewTypes.clear();
        if (toStart) {
            currentX = 0;
            scroller.forceFinished(true);
        }
        firstPosition = 0;
        maxX = Integer.MAX_VALUE;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        // 滚到第position项：从头量出它的左边缘
        int x = 0;
        // Sums the widths of the items before position, returning each measured view to the pool;
        // for widths 100, 120, 80 and position 2, x is 220. A position past the end gives the
        // total width, which scrollContentTo clamps to maxX.
        for (int i = 0; i < position && adapter != null && i < adapter.getCount(); i++) {
            View child = obtainView(i);
            x += child.getMeasuredWidth();
            recycle(child);
        }
        scrollContentTo(x);
    }

    private void scrollContentTo(int x) {
        // The offset is clamped into 0..maxX; children are actually moved by the next onLayout.
        currentX = Math.max(0, Math.min(x, maxX));
        requestLayout();
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset is true while the fling runs; each frame copies the position, clamps
        // it, relayouts and schedules another frame.
        if (scroller.computeScrollOffset()) {
            currentX = Math.max(0, Math.min(scroller.getCurrX(), maxX));
            requestLayout();
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children see the event first, and the detector also sees every event here, including
        // ones a child consumes, so a drag that starts on an item still scrolls the list.
        boolean handled = super.dispatchTouchEvent(ev);
        handled |= gestureDetector.onTouchEvent(ev);
        return handled;
    }

    /** 横向拖动超过touchSlop时由本列表接管（子项收到CANCEL，不会误点） */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The down position is the reference for measuring horizontal drag distance.
                downX = ev.getX();
                return false;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal distance counts; with a touchSlop of 16, a move 20 px from the
                // down point is intercepted while a purely vertical move is not.
                return Math.abs(ev.getX() - downX) > touchSlop;
            default:
                return false;
        }
    }

    /**
     * Reuses a pooled view of the same type if one exists, lets the adapter bind it, records its
     * type, then measures it. Width is unconstrained unless lp.width is positive, so items take
     * their natural width. Height is exact for a positive lp.height; otherwise, once this view has
     * a height, the padded height is exact for MATCH_PARENT and an upper bound for other values;
     * before the first layout the height is unspecified.
     */
    private View obtainView(int position) {
        int type = adapter.getItemViewType(position);
        LinkedList<View> scrap = recycled.get(type);
        View convert = scrap == null ? null : scrap.poll();
        View child = adapter.getView(position, convert, this);
        viewTypes.put(child, type);
        LayoutParams lp = child.getLayoutParams();
        // Items returned without layout params default to wrap-content width and match-parent
        // height.
        if (lp == null) {
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            child.setLayoutParams(lp);
        }
        int heightAvail = getHeight() > 0 ? getHeight() - getPaddingTop() - getPaddingBottom() : 0;
        int heightSpec = lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : (heightAvail > 0 ? MeasureSpec.makeMeasureSpec(heightAvail,
                lp.height == LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int widthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(widthSpec, heightSpec);
        return child;
    }

    private void recycle(View view) {
        Integer type = viewTypes.get(view);
        // Views with a negative type, such as the adapter's ignore type, and views not obtained
        // through obtainView are never pooled.
        if (type == null || type < 0) {
            return;
        }
        LinkedList<View> scrap = recycled.get(type);
        if (scrap == null) {
            scrap = new LinkedList<>();
            recycled.put(type, scrap);
        }
        scrap.add(view);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only when the height is not exact and there are items: the height is item 0's measured
        // height plus vertical padding, capped by an AT_MOST size; other items are not measured.
        // Item 0 at 80 px with padding 8 and 8 under AT_MOST 90 gives 90.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && adapter != null && adapter.getCount() > 0) {
            // wrap_content：按第一项的高度
            View child = obtainView(0);
            int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            // The measuring view goes back to the pool so the next layout can reuse it.
            recycle(child);
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        // 全部回收后从头排到可见区右端
        for (int i = 0; i < getChildCount(); i++) {
            recycle(getChildAt(i));
        }
        // Detaching every child after pooling lets the loop below re-add only the visible ones.
        removeAllViewsInLayout();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int count = adapter.getCount();
        int x = 0;
        int position = 0;
        // -1 marks that no visible item has been found yet in this pass.
        firstPosition = -1;
        int childTop = getPaddingTop();
        // Every item is obtained and measured on every layout, because an item's offset is known
        // only by summing the widths before it, so layout cost grows with the item count.
        while (position < count) {
            View child = obtainView(position);
            int w = child.getMeasuredWidth();
            // Item span [x, x+w) is compared with window [currentX, currentX+width); with currentX
            // 150 and width 300, an item at x 100 and width 100 is shown since 200 > 150, but an
            // item at x 450 is not since 450 is not below 450.
            if (x + w > currentX && x < currentX + width) {
                if (firstPosition < 0) {
                    firstPosition = position;
                }
                addViewInLayout(child, -1, child.getLayoutParams(), true);
                // Content x becomes view x by subtracting the scroll offset and adding left
                // padding.
                int childLeft = getPaddingLeft() + x - currentX;
                child.layout(childLeft, childTop, childLeft + w, childTop + child.getMeasuredHeight());
            } else {
                recycle(child);
            }
            x += w;
            position++;
        }
        // With no items or nothing visible, the first visible position is reported as 0.
        if (firstPosition < 0) {
            firstPosition = 0;
        }
        // A total width of 1000 in a 300 px window gives maxX 700; content narrower than the
        // window gives 0.
        maxX = Math.max(0, x - width);
        // When the data shrank or the view widened past the end, the offset is clamped, and
        // because the children were just placed with the old offset, a new layout is posted to run
        // after this pass finishes.
        if (currentX > maxX) {
            currentX = maxX;
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    @Override
    public int getFirstVisiblePosition() {
        return firstPosition;
    }
}
