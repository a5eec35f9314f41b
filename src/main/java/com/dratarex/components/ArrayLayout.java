/*
 * Keeps one child per item in item order. Where possible it reuses the child already at that
 * position, and it rebinds every child's click each time setItems runs.
 */
package com.dratarex.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

/**
 * 按数据逐项排列子View的纵向布局（不滚动），每项的View和点击由ArrayItemClickListener提供和处理
 */
public class ArrayLayout extends LinearLayout {

    public interface ArrayItemClickListener {
        /**
         * 返回第index项的View；convertView是该位置上次的View（没有时为null）
         */
        View getSingleContentView(View convertView, List items, int index);

        void onSingleItemClick(Object item, int index, View view);
    }

    public ArrayLayout(Context context) {
        this(context, null);
    }

    public ArrayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * 用items重建子View，多余的旧View移除
     */
    public void setItems(final List items, final ArrayItemClickListener listener) {
        int count = items == null ? 0 : items.size();
        for (int i = 0; i < count; i++) {
            // The child at the same position is offered for reuse. Past the current child count,
            // null is offered.
            View old = i < getChildCount() ? getChildAt(i) : null;
            View view = listener.getSingleContentView(old, items, i);
            // If the listener returns a different view, it replaces the old one at the same index,
            // so the order still matches items.
            if (view != old) {
                if (old != null) {
                    removeViewAt(i);
                }
                addView(view, i);
            }
            // index and item are captured per row, so each click reports the data from this call,
            // not from an earlier one.
            final int index = i;
            final Object item = items.get(i);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSingleItemClick(item, index, v);
                }
            });
        }
        // Trims leftover children from a longer earlier list. A null or empty list removes all
        // children, and the listener is never used in that case.
        while (getChildCount() > count) {
            removeViewAt(getChildCount() - 1);
        }
    }
}
