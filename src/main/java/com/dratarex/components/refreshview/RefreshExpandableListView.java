/*
 * Pull-to-refresh list whose scrolled content is a plain ExpandableListView; edge detection, the
 * loading footer and auto-load all come from RefreshListBase.
 */
package com.dratarex.components.refreshview;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.ExpandableListView;

/**
 * 可下拉刷新、上拉加载的可展开列表
 */
public class RefreshExpandableListView extends RefreshListBase<ExpandableListView> {

    public RefreshExpandableListView(Context context) {
        this(context, null);
    }

    public RefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
        // The attrs are not passed on, so XML attributes set on this control do not reach the
        // inner list.
        return new ExpandableListView(context);
    }
}
