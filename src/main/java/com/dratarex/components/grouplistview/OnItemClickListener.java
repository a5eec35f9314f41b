/*
 * A callback for a tap on a row in the grouped list, giving the row's view and its position.
 */
package com.dratarex.components.grouplistview;

import android.view.View;

/**
 * 分组列表中一项的点击
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
