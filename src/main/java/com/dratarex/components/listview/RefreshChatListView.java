/*
 * Supplies a ChatListView as the content of the RefreshListBase pull-to-refresh wrapper.
 */
package com.dratarex.components.listview;

import android.content.Context;
import android.util.AttributeSet;

import com.dratarex.components.refreshview.RefreshListBase;

/**
 * 聊天列表的下拉刷新包装：下拉加载更早的消息
 */
public class RefreshChatListView extends RefreshListBase<ChatListView> {

    public RefreshChatListView(Context context) {
        this(context, null);
    }

    public RefreshChatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ChatListView createRefreshableView(Context context, AttributeSet attrs) {
        // attrs is not forwarded, so XML attributes on the wrapper do not reach the inner list.
        return new ChatListView(context);
    }
}
