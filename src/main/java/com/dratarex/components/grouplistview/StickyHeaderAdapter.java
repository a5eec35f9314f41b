/*
 * The adapter contract for GroupListView: positions with equal header ids form one group, and
 * getGroupView builds the header view for a position's group.
 */
package com.dratarex.components.grouplistview;

import android.view.View;
import android.view.ViewGroup;

/**
 * 带吸顶组头的适配器：同一组的项返回相同的组头id
 */
public interface StickyHeaderAdapter {
    long getHeaderId(int position);

    View getGroupView(int position, View convertView, ViewGroup parent);
}
