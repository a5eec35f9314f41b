/*
 * ExpandableHListView that measures itself at its full content height, so an enclosing scroll
 * container does the scrolling instead.
 */
package com.dratarex.components.expandablelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dratarex.components.horizontallistview.widget.ExpandableHListView;

/**
 * 不能滚动的 ExpandableListView
 */
public class NeverScrollExpandableListView
extends ExpandableHListView {

    public NeverScrollExpandableListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public NeverScrollExpandableListView(Context context, AttributeSet attrs,
        int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Records an initial size from the incoming specs before the height spec is replaced
        // below.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
            getDefaultSize(0, heightMeasureSpec));// expandablelistview宽度和高度
        // expandablelistview大小设置
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
            View.MeasureSpec.AT_MOST);
        // 使MeasureSpec的高能够生效
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
