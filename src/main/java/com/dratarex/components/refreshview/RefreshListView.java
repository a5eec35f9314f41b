/*
 * Pull-to-refresh list whose content is a plain ListView; everything else is inherited from
 * RefreshListBase.
 */
package com.dratarex.components.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载的列表
 */
public class RefreshListView extends RefreshListBase<ListView> {

    public RefreshListView(Context context) {
        this(context, null);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // Built from the context alone; XML attributes are not applied to the inner list.
        return new ListView(context);
    }
}
