/*
 * Gates both interception and touch handling behind canScroll. With it false, the pager neither
 * starts nor continues a swipe, and touches go on to the child pages.
 */
package com.dratarex.components;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可关闭手势翻页的ViewPager：setCanScroll(false)时不响应左右滑动（仍可用setCurrentItem切换）
 */
public class ToggleScrollViewPager extends ViewPager {

    private boolean canScroll = true;

    public ToggleScrollViewPager(Context context) {
        super(context);
    }

    public ToggleScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        // This is read on each touch event, so a change takes effect from the next event.
        this.canScroll = canScroll;
    }

    public boolean isCanScroll() {
        return canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false keeps the pager from ever taking a gesture away from its children.
        return canScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false also stops the pager from consuming touches that reach it directly.
        return canScroll && super.onTouchEvent(ev);
    }
}
