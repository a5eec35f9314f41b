/*
 * Wraps whatever adapter is set in WrapAdapter, which puts the single ArrowRefreshHeader at
 * position 0 and the single LoadingMoreFooter at the last position, shifting data items by one.
 * onTouchEvent feeds drag distance to the header, whose height and state decide on release whether
 * onRefresh fires. onScrollStateChanged fires onLoadMore when scrolling stops near the end.
 * isLoadingData, isNoMore and the header state gate both triggers, so after a load the caller must
 * call completeLoading or setNoMore, or load-more stays blocked.
 */
package com.dratarex.app.components.recyclerview;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 带下拉刷新头和加载更多脚的RecyclerView：
 * 列表在顶部时下拉露出刷新头，拉过头部高度松手即刷新（LoadingListener.onRefresh）；
 * 滚动停下时最后可见项距末尾不足limitNumberToCallLoadMore项即加载更多（onLoadMore）。
 * 刷新、加载结束后调用completeLoading()。
 */
public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * These are checked before delegating, so the inner adapter must not use 10000 or 10001 as its
     * own view types.
     */
    private static final int TYPE_REFRESH_HEADER = 10000;
    private static final int TYPE_FOOTER = 10001;
    /**
     * Finger travel is divided by this, so a 90 px drag grows the header by 30 px.
     */
    private static final float DRAG_RATE = 3f;

    /**
     * One header and one footer instance, reused as the item views at the first and last wrapper
     * positions.
     */
    private final ArrowRefreshHeader refreshHeader;
    private final LoadingMoreFooter footView;
    private WrapAdapter wrapAdapter;
    private LoadingListener loadingListener;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    /**
     * Set when onLoadMore fires and cleared by completeLoading or setNoMore; while it is true, no
     * further load-more fires.
     */
    private boolean isLoadingData;
    private boolean isNoMore;
    /**
     * Counted against positions that include the header and footer.
     */
    private int limitNumberToCallLoadMore = 1;
    /**
     * -1 means no drag is in progress; it is reset on release.
     */
    private float lastY = -1;
    private int refreshProgressStyle;
    private int loadingMoreProgressStyle;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        refreshHeader = new ArrowRefreshHeader(context);
        footView = new LoadingMoreFooter(context);
        // Hidden until a load-more starts or setNoMore shows the no-more hint.
        footView.setVisibility(GONE);
    }

    public ArrowRefreshHeader getDefaultRefreshHeaderView() {
        return refreshHeader;
    }

    public LoadingMoreFooter getDefaultFootView() {
        return footView;
    }

    public void setLoadingListener(LoadingListener listener) {
        this.loadingListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        this.pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        this.loadingMoreEnabled = enabled;
        if (!enabled) {
            // Re-enabling does not show the footer again; it reappears only with the next loading
            // or no-more state.
            footView.setVisibility(GONE);
        }
    }

    /** 最后可见项距末尾不足几项时加载更多 */
    public void setLimitNumberToCallLoadMore(int limit) {
        this.limitNumberToCallLoadMore = limit;
    }

    /**
     * 刷新头的进度样式。本控件的进度都用系统的转圈进度条，样式值只记下，不改变画法
     */
    public void setRefreshProgressStyle(int style) {
        this.refreshProgressStyle = style;
    }

    /** 加载更多的进度样式，同setRefreshProgressStyle */
    public void setLoadingMoreProgressStyle(int style) {
        this.loadingMoreProgressStyle = style;
    }

    /** 刷新头上的下拉箭头图 */
    public void setArrowImageView(int resId) {
        refreshHeader.arrowView.setImageResource(resId);
    }

    /** 没有更多数据：不再加载更多，脚显示noMoreHint */
    public void setNoMore(boolean noMore) {
        // Also clears isLoadingData, so it can end a load in place of completeLoading; passing
        // false hides the footer.
        isLoadingData = false;
        isNoMore = noMore;
        footView.setState(noMore ? LoadingMoreFooter.STATE_NOMORE : LoadingMoreFooter.STATE_COMPLETE);
    }

    public boolean isRefreshing() {
        return refreshHeader.state == ArrowRefreshHeader.STATE_REFRESHING;
    }

    public boolean isLoadingMore() {
        return isLoadingData;
    }

    /** 开始刷新：可下拉刷新时露出刷新头，然后回调onRefresh */
    public void refresh() {
        // Without a listener nothing happens, not even showing the header.
        if (loadingListener == null) {
            return;
        }
        if (pullRefreshEnabled) {
            refreshHeader.setState(ArrowRefreshHeader.STATE_REFRESHING);
            // Opens the header to its full 60 dp height; when pull-refresh is off, onRefresh still
            // runs but no header appears.
            refreshHeader.setVisibleHeight(refreshHeader.measuredHeight);
            scrollToPosition(0);
        }
        loadingListener.onRefresh();
    }

    /** 刷新或加载更多结束：收起刷新头，更新时间；加载脚回到完成状态 */
    public void completeLoading() {
        if (isRefreshing()) {
            // Shows the done text, then collapses the header after 200 ms.
            refreshHeader.refreshComplete();
        }
        if (isLoadingData) {
            isLoadingData = false;
            // The footer returns to the no-more hint if setNoMore(true) was called earlier;
            // otherwise it is hidden.
            footView.setState(isNoMore ? LoadingMoreFooter.STATE_NOMORE : LoadingMoreFooter.STATE_COMPLETE);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (adapter == null) {
            // Cleared so that getAdapter reports null.
            wrapAdapter = null;
            super.setAdapter(null);
            return;
        }
        // Each call makes a new wrapper, which registers its own observer on the given adapter.
        wrapAdapter = new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
    }

    @Override
    public Adapter getAdapter() {
        // Returns the caller's adapter, not the wrapper, so its positions lack the header offset.
        return wrapAdapter == null ? null : wrapAdapter.adapter;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Load-more needs scrolling to have stopped, a listener, no load or refresh in progress,
        // the feature enabled, and more data left.
        if (state != SCROLL_STATE_IDLE || loadingListener == null || isLoadingData || !loadingMoreEnabled
                || isNoMore || isRefreshing()) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        int lastVisible;
        if (layoutManager instanceof GridLayoutManager) {
            lastVisible = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            // Staggered layouts report one position per span, and the largest is used.
            int[] into = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            lastVisible = into[0];
            for (int v : into) {
                lastVisible = Math.max(lastVisible, v);
            }
        } else if (layoutManager instanceof LinearLayoutManager) {
            lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else {
            // Any other layout manager never triggers load-more.
            return;
        }
        // With 20 data items, total is 22, and limit 1 gives a threshold of 22-1-1=20, the wrapper
        // position of the last data item. The total > child count test keeps a list whose items
        // all fit on screen from firing.
        int total = layoutManager.getItemCount();
        // 总数里含刷新头和加载脚
        if (layoutManager.getChildCount() > 0 && lastVisible >= total - 1 - limitNumberToCallLoadMore
                && total > layoutManager.getChildCount()) {
            // The flag is set before the callback, so a repeated idle event cannot start a second
            // load.
            isLoadingData = true;
            footView.setState(LoadingMoreFooter.STATE_LOADING);
            loadingListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The first event seen may not be ACTION_DOWN, so the start point is taken from whatever
        // arrives.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves down.
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Pulling works only at the top, with a listener set, and not during a refresh.
                if (isOnTop() && pullRefreshEnabled && loadingListener != null && !isRefreshing()) {
                    refreshHeader.onMove(deltaY / DRAG_RATE);
                    if (refreshHeader.getVisibleHeight() > 0) {
                        // While the header is open the move skips super, so the list content does
                        // not scroll under the pull.
                        return false;
                    }
                }
                break;
            // Up, cancel and any other action end the drag and evaluate the release.
            default:
                lastY = -1;
                if (isOnTop() && pullRefreshEnabled && loadingListener != null) {
                    if (refreshHeader.releaseAction()) {
                        // releaseAction returns true only on the switch into refreshing, so one
                        // pull fires onRefresh once.
                        loadingListener.onRefresh();
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isOnTop() {
        // The list is at the top when it cannot scroll further up.
        return !canScrollVertically(-1);
    }

    /** 刷新头：箭头、提示文字、上次更新时间、进度条；高度随下拉变化 */
    public static class ArrowRefreshHeader extends LinearLayout {
        /**
         * The numeric order matters: onMove changes the state only at or below
         * STATE_RELEASE_TO_REFRESH, and releaseAction starts a refresh only below
         * STATE_REFRESHING.
         */
        static final int STATE_NORMAL = 0;
        static final int STATE_RELEASE_TO_REFRESH = 1;
        static final int STATE_REFRESHING = 2;
        static final int STATE_DONE = 3;

        final ImageView arrowView;
        private final ProgressBar progressBar;
        private final TextView statusView;
        private final TextView timeView;
        private final LinearLayout container;
        /**
         * 60 dp in pixels, for example 180 px at density 3; the header must be pulled past this to
         * refresh, and it opens to this height while refreshing.
         */
        final int measuredHeight;
        int state = STATE_NORMAL;
        /**
         * 0 means never refreshed, which leaves the time text empty.
         */
        private long lastRefreshTime;

        public ArrowRefreshHeader(Context context) {
            super(context);
            // Bottom gravity pins the fixed-height content to the bottom edge, so a partly pulled
            // header reveals it from the bottom up.
            setGravity(Gravity.BOTTOM);
            measuredHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                    getResources().getDisplayMetrics());
            container = new LinearLayout(context);
            container.setGravity(Gravity.CENTER);
            container.setOrientation(HORIZONTAL);
            arrowView = new ImageView(context);
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            progressBar.setVisibility(GONE);
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(VERTICAL);
            texts.setGravity(Gravity.CENTER_HORIZONTAL);
            statusView = new TextView(context);
            statusView.setTextColor(Color.GRAY);
            timeView = new TextView(context);
            timeView.setTextColor(Color.GRAY);
            timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            timeView.setVisibility(GONE);
            texts.addView(statusView);
            texts.addView(timeView);
            container.addView(arrowView);
            container.addView(progressBar);
            container.addView(texts);
            addView(container, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, measuredHeight));
            // Starts at height 0, so it is hidden; only the height in these params changes later.
            setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            setState(STATE_NORMAL);
        }

        /** 是否显示上次刷新时间 */
        public void setRefreshTimeVisible(boolean visible) {
            timeView.setVisibility(visible ? VISIBLE : GONE);
        }

        public int getState() {
            return state;
        }

        void setState(int state) {
            this.state = state;
            // The progress bar replaces the arrow while refreshing, and the arrow flips 180° once
            // pulled past the threshold.
            arrowView.setVisibility(state == STATE_REFRESHING ? GONE : VISIBLE);
            progressBar.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
            arrowView.setRotation(state == STATE_RELEASE_TO_REFRESH ? 180 : 0);
            switch (state) {
                case STATE_RELEASE_TO_REFRESH:
                    statusView.setText("松开立即刷新");
                    break;
                case STATE_REFRESHING:
                    statusView.setText("正在刷新...");
                    break;
                case STATE_DONE:
                    statusView.setText("刷新完成");
                    break;
                default:
                    statusView.setText("下拉刷新");
                    break;
            }
            // Updated on every state change, so it picks up the time that refreshComplete stored.
            timeView.setText(lastRefreshTime == 0 ? "" : "上次更新：" + DateFormat.format("HH:mm", lastRefreshTime));
        }

        int getVisibleHeight() {
            return getLayoutParams().height;
        }

        void setVisibleHeight(int height) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            // Clamped so that an upward drag cannot make the height negative.
            lp.height = Math.max(0, height);
            setLayoutParams(lp);
        }

        void onMove(float delta) {
            // A hidden header opens only on a downward move; once open, upward moves shrink it. At
            // height 0, a delta of -5 does nothing.
            if (getVisibleHeight() > 0 || delta > 0) {
                setVisibleHeight(getVisibleHeight() + (int) delta);
                if (state <= STATE_RELEASE_TO_REFRESH) {
                    // With a 180 px threshold, 200 px shows release-to-refresh and 150 px goes
                    // back to normal; while refreshing or done, the state is left alone.
                    setState(getVisibleHeight() > measuredHeight ? STATE_RELEASE_TO_REFRESH : STATE_NORMAL);
                }
            }
        }

        /** 松手：拉够了就进入刷新并返回true，否则收起 */
        boolean releaseAction() {
            boolean refreshing = false;
            // During the done state (3), a release cannot start a new refresh.
            if (getVisibleHeight() > measuredHeight && state < STATE_REFRESHING) {
                setState(STATE_REFRESHING);
                refreshing = true;
            }
            // A refreshing header snaps to full height, including a release during a refresh
            // already in progress; otherwise it collapses to 0.
            setVisibleHeight(state == STATE_REFRESHING ? measuredHeight : 0);
            if (state != STATE_REFRESHING) {
                // Resets release-to-refresh or done back to normal.
                setState(STATE_NORMAL);
            }
            return refreshing;
        }

        void refreshComplete() {
            // Stored before setState, so the done state already shows the new time.
            lastRefreshTime = System.currentTimeMillis();
            setState(STATE_DONE);
            // The done text stays for 200 ms before the header collapses.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setVisibleHeight(0);
                    setState(STATE_NORMAL);
                }
            }, 200);
        }
    }

    /** 加载更多的脚：进度条和提示文字 */
    public static class LoadingMoreFooter extends LinearLayout {
        static final int STATE_LOADING = 0;
        static final int STATE_COMPLETE = 1;
        static final int STATE_NOMORE = 2;

        private final ProgressBar progressBar;
        private final TextView textView;
        private String loadingHint = "正在加载...";
        private String noMoreHint = "没有更多了";
        /**
         * Starts as complete; XRecyclerView also sets the footer GONE when it creates it.
         */
        private int state = STATE_COMPLETE;

        public LoadingMoreFooter(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    getResources().getDisplayMetrics());
            setPadding(0, padding, 0, padding);
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            textView = new TextView(context);
            textView.setTextColor(Color.GRAY);
            addView(progressBar);
            addView(textView);
            setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        public void setLoadingHint(String hint) {
            this.loadingHint = hint;
            // Reapplies the current state so a visible footer shows the new hint at once.
            setState(state);
        }

        public void setNoMoreHint(String hint) {
            this.noMoreHint = hint;
            setState(state);
        }

        public String getHintText() {
            return textView.getText().toString();
        }

        void setState(int state) {
            this.state = state;
            switch (state) {
                case STATE_LOADING:
                    // The progress bar is shown again here because the no-more state hides it.
                    progressBar.setVisibility(VISIBLE);
                    textView.setText(loadingHint);
                    setVisibility(VISIBLE);
                    break;
                case STATE_NOMORE:
                    progressBar.setVisibility(GONE);
                    textView.setText(noMoreHint);
                    setVisibility(VISIBLE);
                    break;
                default:
                    // Complete, and any unknown value, hides the whole footer.
                    setVisibility(GONE);
                    break;
            }
        }
    }

    /** 在数据项前加刷新头、后加加载脚的适配器 */
    private class WrapAdapter extends RecyclerView.Adapter<ViewHolder> {
        final RecyclerView.Adapter adapter;

        WrapAdapter(final RecyclerView.Adapter adapter) {
            this.adapter = adapter;
            // Forwards inner changes with positions shifted by one for the header: an inner insert
            // of 3 items at 0 becomes a wrapper insert at 1..3.
            adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart + 1, itemCount);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart + 1, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart + 1, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    // Moves are not mapped; a full refresh is issued instead.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            // The header is at 0, the footer at count-1, and data at 1..n maps to inner
            // position-1. With 5 items the count is 7 and positions 1..5 map to inner 0..4; an
            // empty inner adapter still gives the header at 0 and the footer at 1.
            if (position == 0) {
                return TYPE_REFRESH_HEADER;
            }
            if (position == getItemCount() - 1) {
                return TYPE_FOOTER;
            }
            return adapter.getItemViewType(position - 1);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                // The header and footer holders wrap the single views that XRecyclerView created.
                return new SimpleViewHolder(refreshHeader);
            }
            if (viewType == TYPE_FOOTER) {
                return new SimpleViewHolder(footView);
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The header and footer have no data to bind.
            if (position == 0 || position == getItemCount() - 1) {
                return;
            }
            adapter.onBindViewHolder(holder, position - 1);
        }

        @Override
        public int getItemCount() {
            return adapter.getItemCount() + 2;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof GridLayoutManager) {
                final GridLayoutManager gridManager = (GridLayoutManager) manager;
                // The lookup in place when the adapter attaches is kept and used for data items,
                // with the header offset removed.
                final GridLayoutManager.SpanSizeLookup lookup = gridManager.getSpanSizeLookup();
                gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        if (position == 0 || position == WrapAdapter.this.getItemCount() - 1) {
                            // The header and footer take the whole row.
                            return gridManager.getSpanCount();
                        }
                        return lookup.getSpanSize(position - 1);
                    }
                });
            }
        }

        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            // In staggered grids, the header and footer are made full-span when they attach.
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams
                    && (holder.itemView == refreshHeader || holder.itemView == footView)) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
        }
    }

    /**
     * ViewHolder is abstract, so this bare subclass is needed to wrap the header and footer views.
     */
    private static class SimpleViewHolder extends ViewHolder {
        SimpleViewHolder(View itemView) {
            super(itemView);
        }
    }
}
