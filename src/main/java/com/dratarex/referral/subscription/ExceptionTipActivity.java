/*
 * Exception tip screen that pairs a TabLayout with a ViewPager holding two pages. initViews links
 * the tab strip to the pager, fixes the tabs so they share the full width, then installs
 * MyPagerAdapter. The adapter's page count and tab titles both come from tabTitles.
 */
package com.dratarex.referral.subscription;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.referral.fragment.ExceptionTipFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 异常提醒Activity
 */
@ContentView(R.layout.activity_exception_tip)
public class ExceptionTipActivity extends BaseActivity {

    @ViewInject(R.id.tv_caption)
    private TextView titleView;
    @ViewInject(R.id.toolbar_tab)
    private TabLayout tabLayout;
    @ViewInject(R.id.vp_viewpager)
    private ViewPager vpViewpager;

    /**
     * Its length drives getCount, and each entry labels the page at the same index, so a new title
     * also needs a matching branch in getItem.
     */
    private String tabTitles[] = new String[] { "血压异常", "未测量" };

    public class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 gets the ExceptionTipActivity class from the fragment package, a
            // different type from this Activity despite the shared simple name; position 1 gets
            // ExceptionTipFragment.
            if (position == 0){
                return new com.dratarex.referral.fragment.ExceptionTipActivity();
            } else if(position == 1){
                return new ExceptionTipFragment();
            } else {
                return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }


    }

    @Override
    public void initViews() {
        titleView.setText(getString(R.string.exception_tip));
        // init tablayout and viewpager
        tabLayout.setupWithViewPager(vpViewpager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // FragmentPagerAdapter keeps the fragments it creates in this FragmentManager, so getItem
        // is called only for a page that has no fragment yet.
        vpViewpager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
    }
}
