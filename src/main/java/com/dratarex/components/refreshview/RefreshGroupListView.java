/*
 * Pull-to-refresh wrapper around a GroupListView; it only supplies that list, and RefreshListBase
 * does all the edge checks and loading.
 */
package com.dratarex.components.refreshview;

import android.content.Context;
import android.util.AttributeSet;

import com.dratarex.components.grouplistview.GroupListView;

/**
 * 可下拉刷新、上拉加载的分组吸顶列表
 */
public class RefreshGroupListView extends RefreshListBase<GroupListView> {

    public RefreshGroupListView(Context context) {
        this(context, null);
    }

    public RefreshGroupListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GroupListView createRefreshableView(Context context, AttributeSet attrs) {
        // The list gets only the context, so attributes from the control's XML stay with the
        // wrapper.
        return new GroupListView(context);
    }
}
