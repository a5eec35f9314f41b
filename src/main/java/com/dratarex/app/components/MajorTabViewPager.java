/*
 * ViewPager kept in step with an array of MajorTab views. Tab clicks and, once setOnTabPageChanged
 * has been called, finished swipes go through the overridden setCurrentItem. That method moves the
 * page, highlights the matching tab and reports the new index with its caption to the listener.
 * Swipes also report onIndexChanged. Touch and key paging are ignored until setCanScroll(true).
 */
package com.dratarex.app.components;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.dratarex.app.listener.TabListeners.OnTabPageChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 可设置viewpage滑动的MajorViewPage
 */

public class MajorTabViewPager extends ViewPager {

    private List<Fragment> fragments = new ArrayList<>();
    private boolean canScroll = false;
    private MajorTab[] tabs;
    private OnTabPageChangedListener pageChangedListener;

    public MajorTabViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * The index must be within the tabs array; there is no bounds check before tabs[index] is
     * read.
     */
    private void setTab(int index) {
        if (null == this.tabs) return;

        for (int i = 0; i < this.tabs.length; i++) {
            this.tabs[i].setTabFoucus(i == index);
        }
        if (pageChangedListener != null) {
            pageChangedListener.onChaged(index, tabs[index].getTabCaption());
        }
    }





    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only delegates; key paging is gated in executeKeyEvent, so focused children still get
        // key events when scrolling is off.
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        return isScrollEnabled() ? super.executeKeyEvent(event) : false;
    }

    public boolean isScrollEnabled() {
        return this.canScroll;
    }

    public OnTabPageChangedListener getOnTabPageChanged() {
        return pageChangedListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isScrollEnabled() ? super.onInterceptTouchEvent(ev) : false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return isScrollEnabled() ? super.onTouchEvent(event) : false;
    }


    /**
     * 是否可以滑动
     */
    public void setCanScroll(boolean canScroll) {

        this.canScroll = canScroll;
    }


    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);

        // Tab focus and onChaged follow on every call, including a call with the index already
        // shown.
        setTab(item);
    }

    public void setOnTabPageChanged(OnTabPageChangedListener listener) {
        this.pageChangedListener = listener;

        // Swipes update tab focus only after this listener is installed. A tab click that changes
        // the page can reach setTab twice: once directly from setCurrentItem, and again through
        // onPageSelected, which also reports onIndexChanged.
        this.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                setCurrentItem(position);
                if (pageChangedListener != null) {
                    pageChangedListener.onIndexChanged(position);
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Null clears the tabs, and setTab then does nothing; each tab click calls setCurrentItem with
     * that tab's index.
     */
    public void setTabItems(MajorTab[] tabItems) {
        this.tabs = tabItems;
        if (null == this.tabs) return;
        for (int i = 0; i < this.tabs.length; i++) {
            final int index = i;
            this.tabs[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(index);
                }
            });
        }
    }


}
