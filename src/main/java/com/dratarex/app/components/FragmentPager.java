/*
 * ViewPager that pairs an array of FragmentTab views with fragment classes and builds one fragment
 * per class through its no-argument constructor. Tab clicks and finished swipes both end in the
 * overridden setCurrentItem. That method asks the ItemChangeListener whether the page may change,
 * tells it the answer, then moves the page, records currentIndex and highlights the matching tab.
 * Touch, key paging and scrollTo are ignored until setCanScroll(true). bindFragmentManager must be
 * called before setupTabsAndFragments, because the adapter is built there with the bound manager.
 */
package com.dratarex.app.components;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 可设置viewpage滑动
 */

public class FragmentPager extends ViewPager {

    private Class<? extends Fragment>[] fragmentClasses;
    private FragmentManager fragmentManager;
    /**
     * Reused across builds: cleared and refilled each time createFragments runs.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private boolean canScroll = false;
    private FragmentTab[] tabs;
    /**
     * -1 means no page has been selected yet; setCurrentItem skips onItemChanged and the snap-back
     * while it stays -1.
     */
    private int currentIndex = -1;
    private ItemChangeListener listener;
    public FragmentPager(Context context) {
        this(context,null);
    }

    public FragmentPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Keeps two pages on each side of the current one alive.
        this.setOffscreenPageLimit(2);
    }


    private void updateTabFocus(){
        // Returns when there are no tabs or the index is past the last tab; for example, with 3
        // tabs an index of 3 fails 2<3 and no tab changes.
        if(null == tabs || tabs.length-1<this.currentIndex )return;
        for(int i=0;i<tabs.length;i++){
            tabs[i].setTabFoucus(i==this.currentIndex);
        }
    }


    /**
     * A class whose newInstance throws is skipped after its stack trace is printed, so the adapter
     * then gets fewer pages than there are tabs.
     */
    private void createFragments(){
        if(null == this.fragmentClasses||this.fragmentClasses.length<=0)return;
        fragments.clear();
        for (int i = 0; i < fragmentClasses.length; i++) {
            try {
                fragments.add(fragmentClasses[i].newInstance());
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        this.setAdapter(new FragmentListAdapter(fragmentManager, fragments));
    }

    /**
     * The manager must not be null; the listener may be, and every listener call is then skipped.
     */
    public FragmentPager bindFragmentManager(FragmentManager fragmentManager, ItemChangeListener listener) {
        if (fragmentManager == null) {
            throw new RuntimeException("FragmentManager can not been null");
        }
        this.fragmentManager = fragmentManager;
        this.listener = listener;
        return this;
    }

    /**
     * 是否可以滑动
     */
    public FragmentPager setCanScroll(boolean canScroll) {
        // Read by the touch, key and scrollTo overrides each time they run.
        this.canScroll = canScroll;
        return this;
    }


    /**
     * 设置填充
     */
    public FragmentPager setupTabsAndFragments(FragmentTab[] tabItems, Class<? extends Fragment>[] fragmentClasses) {
        if (tabItems == null || fragmentClasses == null) {
            throw new RuntimeException("FragmentVisitor data init error:either can not been null");
        }
        if (tabItems.length != fragmentClasses.length) {
            throw new RuntimeException("FragmentVisitor data init error:is not equal size");
        }
        this.tabs = tabItems;
        this.fragmentClasses = fragmentClasses;

        // Each tab click goes through setCurrentItem, so clicks are checked by the listener the
        // same way as swipes.
        for(int i=0;i<this.tabs.length;i++){
            final int index = i;
            this.tabs[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    setCurrentItem(index);
                }
            });
        }

        // Needs the manager from bindFragmentManager; without it the adapter is built with null.
        createFragments();

        setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // setCurrentItem sets currentIndex before calling super, so the onPageSelected
                // that the super call fires sees an equal position and does not re-enter; a swipe
                // to a new page fails the check and is routed through the listener.
                if (position != currentIndex) setCurrentItem(position);
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return this;
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning false without calling super also keeps key events from any child view while
        // scrolling is off.
        return isScrollEnabled() ? super.dispatchKeyEvent(event) : false;
    }

    public boolean isScrollEnabled() {
        return this.canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isScrollEnabled() ? super.onInterceptTouchEvent(ev) : false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return isScrollEnabled() ? super.onTouchEvent(event) : false;
    }

    @Override
    public void scrollTo(int x, int y) {
        // Every scrollTo on this pager is ignored while scrolling is off.
        if (isScrollEnabled()) super.scrollTo(x, y);
    }


    @Override
    public void setCurrentItem(int item) {
        // Negative indices are ignored; an index must also be below tabs.length, because
        // tabs[item] is read unchecked further down.
        if(item<0) return;

        boolean itemEnable = true;
        if(listener!=null){
            // Asks first whether the page may change, then reports the decision through
            // controlItemEnable whether or not it is allowed.
            itemEnable = listener.boforeItemChangedItemEnable(item);
        }

        if(listener!=null){
            listener.controlItemEnable(item,itemEnable);
        }

        if(!itemEnable){
            // On a refusal the pager snaps back to the recorded page, which undoes a swipe that
            // had already moved it; before any selection it simply stays put.
            if(this.currentIndex>=0) super.setCurrentItem(currentIndex);
            return;
        }

        // The old index is saved before the update so the listener can be told both ends of the
        // change.
        int oldIndex = this.currentIndex;
        this.currentIndex = item;
        super.setCurrentItem(item);

        if(listener!=null&&oldIndex>=0){
            // Also fires when the same tab is chosen again: going from 2 to 2 calls
            // onItemChanged(2, 2, caption).
            listener.onItemChanged(oldIndex,item,tabs[item].getTabCaption());
        }

        updateTabFocus();
    }

    public interface ItemChangeListener{

        /**
         * Return false to refuse a move to newItem.
         */
        boolean boforeItemChangedItemEnable(int newItem);

        /**
         * Called with the result of boforeItemChangedItemEnable before the page changes.
         */
        void controlItemEnable(int newItem,boolean enable);

        /**
         * Called after an allowed change, with the caption of the new tab; not called for the
         * first selection.
         */
        void onItemChanged(int oldItem,int newItem,String caption);
    }




}
