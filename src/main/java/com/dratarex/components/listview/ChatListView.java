/*
 * Tells a listener the direction of the first drag that passes the system touch slop after each
 * finger press, without changing normal list scrolling. dispatchTouchEvent records the press
 * position on ACTION_DOWN and measures later moves from it. The reported flag allows one callback
 * per press and is cleared by the next press.
 */
package com.dratarex.components.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 聊天消息列表：手指拖动方向通过ChatListViewListener通知（向下拖为true，向上拖为false），
 * 聊天页据此弹出或收起软键盘与工具栏。
 */
public class ChatListView extends ListView {

    public interface ChatListViewListener {
        /**
         * @param down 手指向下拖动为true，向上拖动为false
         */
        void onScroll(boolean down);
    }

    private ChatListViewListener chatListViewListener;
    private final int touchSlop;
    private float downY;
    private boolean reported;

    public ChatListView(Context context) {
        this(context, null);
    }

    public ChatListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public ChatListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The slop is a device-scaled pixel distance; vertical movement up to this amount is
        // treated as jitter and reports nothing.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setChatListViewListener(ChatListViewListener listener) {
        this.chatListViewListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                reported = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Distance is measured from the press point, not the previous move; with a slop of
                // 24, a press at y=300 and a move to 330 gives dy=30 and reports true, while a
                // move to 270 reports false.
                float dy = ev.getY() - downY;
                // 每次按下只报告一次方向
                if (!reported && Math.abs(dy) > touchSlop) {
                    reported = true;
                    if (chatListViewListener != null) {
                        chatListViewListener.onScroll(dy > 0);
                    }
                }
                break;
            default:
                break;
        }
        // The event is always passed on unchanged, so watching the direction never consumes or
        // alters the list's scrolling.
        return super.dispatchTouchEvent(ev);
    }
}
