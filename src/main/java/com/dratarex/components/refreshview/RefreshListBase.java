/*
 * Shared list behaviour for the refresh controls: it decides whether the inner ListView is at its
 * top or bottom edge so a pull may start, and it drives a loading footer inside the list for
 * scroll-to-load. The constructor takes over the list's scroll listener, and a listener given to
 * this control's setOnScrollListener gets the same events afterwards. The footer is created when
 * scroll loading is first enabled. Its state then follows pull-up state changes and the
 * has-more-data flag. When scrolling goes idle or flings at the bottom while more data exists,
 * loading starts on its own.
 */
package com.dratarex.components.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

/**
 * 列表类刷新控件的共同部分：判断列表是否到顶/到底，以及滚动到底部自动加载更多（列表内的加载底部）。
 */
public abstract class RefreshListBase<T extends ListView> extends RefreshBase<T> implements AbsListView.OnScrollListener {

    /**
     * Created lazily by setScrollLoadEnabled(true) and kept afterwards; while it is null, footer
     * updates are skipped.
     */
    private LoadingLayout listFooter;
    private AbsListView.OnScrollListener scrollListener;

    public RefreshListBase(Context context) {
        this(context, null);
    }

    public RefreshListBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The list accepts only one scroll listener, so this control takes it and forwards each
        // event to scrollListener.
        getRefreshableView().setOnScrollListener(this);
    }

    /** 设置内部列表的内边距 */
    public void setListPadding(int left, int top, int right, int bottom) {
        // Without this, rows would be clipped at the padding edge instead of scrolling through the
        // padded area.
        getRefreshableView().setClipToPadding(false);
        getRefreshableView().setPadding(left, top, right, bottom);
    }

    /** 内部列表自己的滚动监听（本控件占用了列表的滚动监听，另设的由此转发） */
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        super.setScrollLoadEnabled(scrollLoadEnabled);
        T list = getRefreshableView();
        if (scrollLoadEnabled) {
            if (listFooter == null) {
                // Added once as a non-selectable footer row; turning scroll loading off later only
                // hides it, and the row itself stays in the list.
                listFooter = new LoadingLayout(getContext(), false);
                listFooter.setState(isHasMoreData() ? State.RESET : State.NO_MORE_DATA);
                list.addFooterView(listFooter, null, false);
            }
            listFooter.setVisibility(View.VISIBLE);
        } else if (listFooter != null) {
            listFooter.setVisibility(View.GONE);
        }
    }

    @Override
    public void setHasMoreData(boolean hasMoreData) {
        super.setHasMoreData(hasMoreData);
        // While a pull-up load runs, the footer keeps showing loading; onStateChanged applies the
        // flag once the state returns to RESET.
        if (listFooter != null && !isPullLoading()) {
            listFooter.setState(hasMoreData ? State.RESET : State.NO_MORE_DATA);
        }
    }

    @Override
    protected void onStateChanged(State state, boolean isPullDown) {
        // Only pull-up states are mirrored, and RESET becomes NO_MORE_DATA when hasMoreData is
        // false, so the footer never offers a load it won't start.
        if (!isPullDown && listFooter != null) {
            if (state == State.RESET) {
                listFooter.setState(isHasMoreData() ? State.RESET : State.NO_MORE_DATA);
            } else {
                listFooter.setState(state);
            }
        }
    }

    @Override
    protected boolean isReadyForPullDown() {
        T list = getRefreshableView();
        Adapter adapter = list.getAdapter();
        // An empty or unlaid-out list counts as being at both edges, so a pull can still start on
        // it.
        if (adapter == null || adapter.isEmpty() || list.getChildCount() == 0) {
            return true;
        }
        // Ready only when row 0 is fully shown, e.g. with paddingTop 10 a first child at top 10 is
        // ready and one at top 4 is not.
        return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    @Override
    public boolean isReadyForPullUp() {
        T list = getRefreshableView();
        Adapter adapter = list.getAdapter();
        if (adapter == null || adapter.isEmpty() || list.getChildCount() == 0) {
            return true;
        }
        int lastItemPosition = adapter.getCount() - 1;
        int lastVisiblePosition = list.getLastVisiblePosition();
        // One row short of the last still counts, e.g. getCount() 20 gives last position 19, and a
        // last visible position of 18 passes. Math.min keeps the child index within the children
        // that are laid out.
        if (lastVisiblePosition >= lastItemPosition - 1) {
            int childIndex = lastVisiblePosition - list.getFirstVisiblePosition();
            View lastVisibleChild = list.getChildAt(Math.min(childIndex, list.getChildCount() - 1));
            if (lastVisibleChild != null) {
                return lastVisibleChild.getBottom() <= list.getHeight() - list.getPaddingBottom();
            }
        }
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 滚动停在底部时自动加载更多
        if (isScrollLoadEnabled() && isHasMoreData() && !isPullLoading()
                && (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING)
                && isReadyForPullUp()) {
            // FLING is accepted too, so a fast swipe that reaches the bottom starts loading before
            // the list stops.
            startLoading();
        }
        if (scrollListener != null) {
            // Forwarded after the auto-load check, whether or not loading started.
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
