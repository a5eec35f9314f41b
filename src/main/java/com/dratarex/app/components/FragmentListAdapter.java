/*
 * Pager adapter that serves fragments from a caller-supplied list, by index. The item count
 * follows the list's current size, since the adapter keeps a reference to the list rather than a
 * copy.
 */
package com.dratarex.app.components;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentListAdapter extends FragmentPagerAdapter {

    List<Fragment> fragments;

    public FragmentListAdapter(FragmentManager fm, List<Fragment> fmList) {
        super(fm);
        fragments = fmList;
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
