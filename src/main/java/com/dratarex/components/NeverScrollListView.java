/*
 * Measures the list with an effectively unlimited height, so every row is laid out and the list's
 * scrolling never comes into play.
 */
package com.dratarex.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不自己滚动的列表：按全部内容的高度测量，用于放在ScrollView等可滚动容器里
 */
public class NeverScrollListView extends ListView {

    public NeverScrollListView(Context context) {
        this(context, null);
    }

    public NeverScrollListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public NeverScrollListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高度不受限，展开全部项
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // MAX_VALUE >> 2 keeps the size inside the 30 bits a MeasureSpec holds for size, since the
        // top two bits carry the mode.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
