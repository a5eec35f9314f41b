/*
 * A ListView that, when given a StickyHeaderAdapter, wraps it so that each row becomes a
 * GroupItemLayout with the group header above the first item of each group. After the rows are
 * drawn, it paints a pinned copy of the topmost group's header. Group boundaries come from
 * comparing getHeaderId at neighbouring positions. The pinned header is a separate view that is
 * measured and laid out by hand. It is kept in stickyHeader and only rebuilt when the header id at
 * the top changes, and stickyOffset pushes it upward as the next group's first row reaches it. Any
 * other adapter is passed straight through, with no headers.
 */
package com.dratarex.components.grouplistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组列表：适配器实现StickyHeaderAdapter时，每组第一项上方显示组头，
 * 当前最上面一组的组头吸附在列表顶部，被下一组的组头顶上去。
 */
public class GroupListView extends ListView implements GroupHeaderProvider {

    private StickyHeaderAdapter stickyAdapter;
    private View stickyHeader;
    /**
     * A value of -1, together with a null stickyHeader, forces the header to be rebuilt on the
     * next draw.
     */
    private long stickyHeaderId = -1;
    private int stickyOffset;

    public GroupListView(Context context) {
        this(context, null);
    }

    public GroupListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public GroupListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The cached pinned header is dropped so that a header view built for the old adapter is
        // never reused.
        stickyHeader = null;
        stickyHeaderId = -1;
        if (adapter instanceof StickyHeaderAdapter) {
            stickyAdapter = (StickyHeaderAdapter) adapter;
            if (adapter instanceof GroupHeaderListener) {
                ((GroupHeaderListener) adapter).setHeaderProvider(this);
            }
            // The wrapper is what super receives, so getAdapter does not return the caller's
            // adapter.
            super.setAdapter(new GroupAdapterWrapper(adapter));
        } else {
            stickyAdapter = null;
            super.setAdapter(adapter);
        }
    }

    /** 某一位置所在组的组头 */
    @Override
    public View getHeaderView(int position) {
        if (stickyAdapter == null) {
            return null;
        }
        // convertView is null here, so each call builds a new view.
        return stickyAdapter.getGroupView(position, null, this);
    }

    /** 该位置是否是组内第一项（需要显示组头） */
    boolean isGroupStart(int position) {
        // Callers must have stickyAdapter set. Position 0 always starts a group; any other
        // position starts one when its id differs from the previous position's id. For example,
        // ids [5,5,7] start groups at positions 0 and 2.
        return position == 0 || stickyAdapter.getHeaderId(position) != stickyAdapter.getHeaderId(position - 1);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children are drawn first so that the pinned header paints over them.
        super.dispatchDraw(canvas);
        if (stickyAdapter == null || getChildCount() == 0) {
            return;
        }
        // Subtracting the ListView's header rows turns the first visible position into an adapter
        // position. A negative result means a ListView header is at the top, so no pinned header
        // is drawn.
        int position = getFirstVisiblePosition() - getHeaderViewsCount();
        ListAdapter adapter = getAdapter();
        // The count from getAdapter includes header and footer rows, which are removed to get the
        // data range. For example, 2 headers, 1 footer and a count of 13 leave 10 data positions.
        if (position < 0 || adapter == null || position >= adapter.getCount() - getHeaderViewsCount() - getFooterViewsCount()) {
            return;
        }
        updateStickyHeader(position);
        if (stickyHeader == null) {
            return;
        }
        // 下一组的第一项靠近顶部时，把吸顶组头往上推
        stickyOffset = 0;
        int headerHeight = stickyHeader.getHeight();
        // The loop starts at child 1 because child 0 is the top row, whose group header is the one
        // pinned. It looks for the first later row that begins a new group.
        for (int i = 1; i < getChildCount(); i++) {
            int nextPosition = position + i;
            View child = getChildAt(i);
            // Child i is the row at position plus i, counting from the first visible row.
            if (child instanceof GroupItemLayout && nextPosition < adapter.getCount() - getHeaderViewsCount() - getFooterViewsCount()
                    && isGroupStart(nextPosition)) {
                if (child.getTop() < headerHeight) {
                    // Example: a header height of 60 and a next-group row top of 20 give an offset
                    // of -40. The header is then drawn 40px higher, so the incoming header appears
                    // to push it out. The loop stops at the first group start either way.
                    stickyOffset = child.getTop() - headerHeight;
                }
                break;
            }
        }
        canvas.save();
        // The pinned header is not a child view, so the canvas is moved to the padded top-left
        // corner before drawing it.
        canvas.translate(getPaddingLeft(), getPaddingTop() + stickyOffset);
        stickyHeader.draw(canvas);
        canvas.restore();
    }

    private void updateStickyHeader(int position) {
        long headerId = stickyAdapter.getHeaderId(position);
        // When the group changes, the previous header view is passed as convertView. When the id
        // is unchanged, the same view is kept.
        if (stickyHeader == null || headerId != stickyHeaderId) {
            stickyHeader = stickyAdapter.getGroupView(position, stickyHeader, this);
            stickyHeaderId = headerId;
        }
        if (stickyHeader == null) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        ViewGroup.LayoutParams lp = stickyHeader.getLayoutParams();
        // The header uses an exact height if its layout params give a positive one; otherwise it
        // takes its natural height. Its width is always exactly the list's inner width.
        int heightSpec = (lp != null && lp.height > 0)
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        stickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        // The header is laid out at 0,0, and dispatchDraw supplies its on-screen position by
        // moving the canvas.
        stickyHeader.layout(0, 0, stickyHeader.getMeasuredWidth(), stickyHeader.getMeasuredHeight());
    }

    /** 一项的外层：组头（组内第一项时显示）+ 项本身 */
    static class GroupItemLayout extends LinearLayout {
        /**
         * This is null in rows that do not start a group.
         */
        View header;
        View item;

        GroupItemLayout(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }

        void bind(View header, View item) {
            // Children are only rebuilt when the header or item view object has changed, so
            // binding the same views again leaves the hierarchy untouched.
            if (this.header != header || this.item != item) {
                removeAllViews();
                if (header != null) {
                    addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                addView(item, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                this.header = header;
                this.item = item;
            }
        }
    }

    /** 给每一项加上组头的适配器包装 */
    private class GroupAdapterWrapper implements ListAdapter {
        private final ListAdapter delegate;

        GroupAdapterWrapper(ListAdapter delegate) {
            this.delegate = delegate;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled GroupItemLayout hands its previous item and header to the adapters as
            // their convertViews.
            GroupItemLayout layout = convertView instanceof GroupItemLayout ? (GroupItemLayout) convertView
                    : new GroupItemLayout(getContext());
            View item = delegate.getView(position, layout.item, layout);
            View header = null;
            // Only rows that start a group get a header. The others get null, so bind drops any
            // header left over from a reused layout.
            if (isGroupStart(position)) {
                header = stickyAdapter.getGroupView(position, layout.header, layout);
            }
            layout.bind(header, item);
            return layout;
        }

        /**
         * This method and all the others below pass straight through to the wrapped adapter, so
         * counts, ids, view types and observers are the caller's own.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return delegate.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return delegate.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            delegate.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            delegate.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return delegate.getCount();
        }

        @Override
        public Object getItem(int position) {
            return delegate.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return delegate.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return delegate.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return delegate.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return delegate.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return delegate.isEmpty();
        }
    }
}
