/*
 * Pull-to-refresh wrapper around a ScrollerView, which reports each scroll change. Pull-down is
 * allowed only at scroll offset 0. Pull-up is allowed once the first child's bottom is reached,
 * and that same check starts loading automatically when scrolling downward. An outside listener
 * set through setScrollerViewListener receives every scroll change before the auto-load check.
 */
package com.dratarex.components.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dratarex.components.refreshview.RefreshBase;

/**
 * 可下拉刷新、上拉加载更多的ScrollerView；滚到底部时可自动加载更多
 */
public class RefreshScrollerView extends RefreshBase<ScrollerView> {

    /**
     * Outside listener; the inner view's own listener slot is taken by the constructor.
     */
    private ScrollerView.OnScrollChangedListener scrollerViewListener;

    public RefreshScrollerView(Context context) {
        this(context, null);
    }

    public RefreshScrollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The inner listener is set once here, so callers must use this class's
        // setScrollerViewListener and not the inner view's.
        getRefreshableView().setScrollerViewListener(new ScrollerView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(ScrollerView who, int x, int y, int oldx, int oldy) {
                if (scrollerViewListener != null) {
                    scrollerViewListener.onScrollChanged(who, x, y, oldx, oldy);
                }
                // 滚到底部时自动加载更多
                if (isScrollLoadEnabled() && isPullLoadEnabled() && isHasMoreData() && !isPullLoading()
                        && y > oldy && isReadyForPullUp()) {
                    // The y > oldy check limits auto-load to scrolling toward the bottom, so
                    // moving back up at the edge never starts a load.
                    startLoading();
                }
            }
        });
    }

    @Override
    protected ScrollerView createRefreshableView(Context context, AttributeSet attrs) {
        return new ScrollerView(context);
    }

    /** 内部ScrollerView的滚动监听 */
    public void setScrollerViewListener(ScrollerView.OnScrollChangedListener listener) {
        this.scrollerViewListener = listener;
    }

    /** 内容滚动到边缘时是否显示越界效果 */
    public void setOverScrollEnabled(boolean enabled) {
        // OVER_SCROLL_IF_CONTENT_SCROLLS shows the edge effect only when the content is taller
        // than the view.
        getRefreshableView().setOverScrollMode(enabled ? View.OVER_SCROLL_IF_CONTENT_SCROLLS : View.OVER_SCROLL_NEVER);
    }

    @Override
    protected boolean isReadyForPullDown() {
        // Only an exact offset of 0 allows a pull-down.
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    public boolean isReadyForPullUp() {
        ScrollerView scrollView = getRefreshableView();
        View child = scrollView.getChildAt(0);
        if (child == null) {
            return true;
        }
        // Example: a child 1500 px tall in a 600 px view is ready from scrollY 900. A child
        // shorter than the view makes the right side negative, so it is always ready.
        return scrollView.getScrollY() >= child.getHeight() - scrollView.getHeight();
    }
}
