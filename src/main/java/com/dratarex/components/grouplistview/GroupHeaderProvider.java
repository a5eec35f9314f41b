/*
 * A callback that returns the group header view for a list position; GroupListView implements it.
 */
package com.dratarex.components.grouplistview;

import android.view.View;

/**
 * 提供某一位置所在组的组头View（由GroupListView实现，交给适配器）
 */
public interface GroupHeaderProvider {
    View getHeaderView(int position);
}
