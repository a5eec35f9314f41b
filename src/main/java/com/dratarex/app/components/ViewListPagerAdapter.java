/*
 * A pager adapter that cycles through a fixed array of views: it reports Integer.MAX_VALUE pages
 * and maps each position to views[position % views.length], so the same few views are reused
 * without end.
 */
package com.dratarex.app.components;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * 填充对象为View<Widget> 的集合 <br/>
 * 初始化过程
 */
public class ViewListPagerAdapter<V extends View> extends PagerAdapter {

    private V[] views;

    public ViewListPagerAdapter(V[] views) {
        super();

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
        ViewPager p = (ViewPager) container;
        // A View can have only one parent, so once the pager holds every view, the one about to be
        // reused is removed first; for example, with 3 views, position 4 detaches views[1] and
        // adds it again at index 0.
        if (p.getChildCount() == views.length) {
            ((ViewPager) container).removeView(views[position % views.length]);
        }
        p.addView(views[position % views.length], 0);

        return views[position % views.length];
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((View) object);
    }

}
