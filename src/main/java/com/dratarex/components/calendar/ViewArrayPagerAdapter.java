/*
 * Serves a fixed array of views to a ViewPager as an effectively endless sequence. getCount
 * reports Integer.MAX_VALUE and each position maps to views[position % length], so the same views
 * repeat in a cycle.
 */
package com.dratarex.components.calendar;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter for View-array. <br>
 * if you need less item, subclass should override getCount() <br>
 *
 */
public class ViewArrayPagerAdapter<V extends View> extends PagerAdapter {


    private V[] views;

    public ViewArrayPagerAdapter(V[] views) {
        this.views = views;
    }

    public V[] getViews() {
        return views;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) container);
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewPager vp = ((ViewPager) container);

        // A View can have only one parent, so once all views are attached, the one for this slot
        // is detached before it is re-added. With 3 views, position 4 reuses views[1].
        if (vp.getChildCount() == views.length) {
            vp.removeView(views[position % views.length]);
        }
        vp.addView(views[position % views.length], 0);
        return views[position % views.length];
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == (View) arg1;
    }

}
