/*
 * Lets GroupListView hand its header provider to an adapter through setHeaderProvider; the adapter
 * also accepts an item click listener.
 */
package com.dratarex.components.grouplistview;

/**
 * 分组适配器与GroupListView之间的约定：列表把组头提供者交给适配器，适配器持有项点击监听
 */
public interface GroupHeaderListener {
    GroupHeaderProvider getHeaderProvider();

    void setHeaderProvider(GroupHeaderProvider provider);

    void setOnItemClickListener(OnItemClickListener listener);
}
