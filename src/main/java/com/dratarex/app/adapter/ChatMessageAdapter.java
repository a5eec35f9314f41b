/*
 * Shows one conversation's messages using two ChatItemView variants. One variant is for messages
 * the signed-in user sent, the other for everyone else's, and getItemViewType picks between them.
 * A view is built once per recycled slot with the shared listener and conversation id, then
 * rebound on each call through bind with the whole list and the position. Any data-set change
 * first stops audio playback.
 */
package com.dratarex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dratarex.app.components.ChatItemView;
import com.dratarex.app.components.ChatItemView.ChatItemListener;
import com.dratarex.app.model.AppContext;
import com.dratarex.app.model.ChatMessage;
import com.dratarex.app.messaging.AudioPlayer;
import com.dratarex.app.yunyidoctor.R;

import java.util.List;

/**
 * 单个聊天界面数据适配器
 */
public class ChatMessageAdapter extends BaseListAdapter<ChatMessage> {

    private ChatItemListener messageListener;
    private String conversationId;

    public ChatMessageAdapter(Context context, List<ChatMessage> data, ChatItemListener listener, String conId) {
        super(context, data);
        conversationId = conId;
        messageListener = listener;
    }

    @Override
    public View getConvertView(int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);

        ChatItemView itemView = null;
        if (convertView == null) {
            // The view type is passed straight through as the ChatItemView mode: 0 for own
            // messages, 1 for others.
            if (type == 0) {
                convertView = new ChatItemView(adapterContext, 0,
                        messageListener, conversationId);
            } else {
                convertView = new ChatItemView(adapterContext, 1, messageListener,
                        conversationId);
            }
            itemView = (ChatItemView) convertView;
            // Stored under a keyed tag, which leaves the view's plain tag free.
            convertView.setTag(R.id.tag_chatitemview, itemView);

        } else {
            itemView = (ChatItemView) convertView.getTag(R.id.tag_chatitemview);
        }
        // bind receives the full list rather than a single item.
        itemView.bind(adapterList, position);
        return convertView;
    }

    /**
     * 判断消息是本人自己发送还是别人发送
     */
    @Override
    public int getItemViewType(int position) {
        // Without a session the id stays 0, so a message counts as the user's own only when its
        // sender is 0.
        long userId = 0;
        if (AppContext.getUserSession() != null) {
            userId = AppContext.getUserSession().getSysUserId();
        }
        if (userId == adapterList.get(position).getMsgSender()) {
            return 0; // 本人发出
        } else {
            return 1; // 别人发出
        }
    }

    /**
     * 视图类型数量
     */
    @Override
    public int getViewTypeCount() {
        // Matches the two values getItemViewType returns, so the list recycles each ChatItemView
        // only into rows of the same direction.
        return 2;
    }

    /**
     * adapterList数据发生变化时，调用此方法<br>
     * 此处停止播放语音，并调用父类的notifyDataSetChanged 方法
     */
    @Override
    public void notifyDataSetChanged() {
        // 禁止播放语音
        AudioPlayer.stop();
        super.notifyDataSetChanged();
    }

}
