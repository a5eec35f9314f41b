/*
 * Passes the parent's height spec through unless it is unbounded or larger than maxHeight. In
 * those cases the spec is capped to AT_MOST maxHeight.
 */
package com.dratarex.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 高度不超过maxHeight（像素）的ListView，内容更多时在该高度内滚动
 */
public class LimitsMaxHeightListView extends ListView {

    /**
     * Any value of 0 or less, including this -1, leaves measuring unchanged.
     */
    private int maxHeight = -1;

    public LimitsMaxHeightListView(Context context) {
        this(context, null);
    }

    public LimitsMaxHeightListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public LimitsMaxHeightListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        // requestLayout makes the new limit apply on the next measure pass.
        requestLayout();
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight > 0) {
            int size = MeasureSpec.getSize(heightMeasureSpec);
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            // For example, with maxHeight 600, an EXACTLY 800 spec from the parent becomes AT_MOST
            // 600, while an AT_MOST 400 spec is kept as it is.
            if (mode == MeasureSpec.UNSPECIFIED || size > maxHeight) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
