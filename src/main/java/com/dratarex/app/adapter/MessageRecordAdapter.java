package com.dratarex.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.util.TimeUtil;
import com.dratarex.app.model.AppContext;
import com.dratarex.app.model.ChatGroup;
import com.dratarex.app.model.PostSummary;
import com.dratarex.app.model.UrlMessage;
import com.dratarex.app.modules.common.sort.ObjectSorter;
import com.dratarex.app.util.AppUtil;
import com.dratarex.app.util.ChatDao;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.RoundBorderImageView;

import java.util.List;

import org.xutils.x;

/**
 * 消息记录数据适配器
 */
public class MessageRecordAdapter extends BaseListAdapter<ChatGroup> {

    /**
     * -1 means no row is selected; otherwise this is the index of the row whose trash view is
     * shown.
     */
    private int selectedPosition = -1;
    /**
     * Passed to the unread-count query, so only conversations of this chat type are summed.
     */
    private int chatType = 2;
    private OnMessageActionListener<ChatGroup> actionListener;

    public MessageRecordAdapter(Context context, List<ChatGroup> adapterList, int chatType, OnMessageActionListener<ChatGroup> listener) {
        super(context, adapterList);
        this.chatType = chatType;
        this.actionListener = listener;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    class MessageViewHolder {
        RoundBorderImageView avatar;
        TextView nameView;
        TextView dateView;
        TextView contentView;
        TextView stateView;
        TextView countView;
        LinearLayout trashView;
    }

    private MessageViewHolder buildViewHolder(View convertView) {
        MessageViewHolder holder = new MessageViewHolder();
        holder.avatar = (RoundBorderImageView) convertView.findViewById(R.id.iv_image);
        holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
        holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
        holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
        holder.stateView = (TextView) convertView.findViewById(R.id.tv_state);
        holder.countView = (TextView) convertView.findViewById(R.id.tv_count);
        holder.trashView = (LinearLayout) convertView.findViewById(R.id.ll_trash);
        return holder;
    }

    @Override
    public View getConvertView(int pos, View convertView, ViewGroup parent) {
        MessageViewHolder holder = null;

        if (convertView == null) {
            holder = new MessageViewHolder();
            convertView = adapterInflater.inflate(R.layout.listview_chatmessage, null);
            holder = buildViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MessageViewHolder) convertView.getTag();
        }

        final RoundBorderImageView avatarView = holder.avatar;
        avatarView.setDefaultWidth(40);
        avatarView.setDefaultHeight(40);

        // 设置发送者头像
        if (adapterList.get(pos).getMsgSender()==0) {
            avatarView.setImageResource(R.mipmap.icon_sysmessage_chat);
        } else {
            // The avatar path is fetched once per view and kept in its tag; later binds of the
            // same view reuse the tag and make no request.
            if (avatarView.getTag() == null) {
                HttpApi.fetchUserPhoto(adapterList.get(pos).getMsgSender(), new HttpApi.FinishCallback() {
                    @Override
                    public void onFinish(String path) {
                        x.image().bind(avatarView, path, AppUtil.getNoUserImageOptions());
                        avatarView.setTag(path);
                    }
                });
            } else {
                x.image().bind(avatarView, String.valueOf(avatarView.getTag()), AppUtil.getNoUserImageOptions());
            }
        }

        // 设置消息发送者
        String name = "";
        // Sender 0 is treated as the system, with a fixed name and the system icon above.
        if (adapterList.get(pos).getMsgSender()==0) {
            name = "系统消息";
        } else {
            // An empty name, a null name or the literal text "null" all fall back to the generic
            // user label.
            if (!TextUtils.isEmpty(adapterList.get(pos).getMsgSendname())
                    && adapterList.get(pos).getMsgSendname() != null
                    && !adapterList.get(pos).getMsgSendname().equals("null")) {
                name = adapterList.get(pos).getMsgSendname();
            } else {
                name = "云医用户";
            }
        }
        holder.nameView.setText(name);

        // 设置时间
        holder.dateView.setText(TimeUtil.formatTime(String.valueOf(adapterList.get(pos).getMsgSendTime())));

        // 设置聊天消息
        if (adapterList.get(pos).getMsgType() == 1) {
            holder.contentView.setText(adapterContext.getResources().getString(R.string.msgtype_photo));
        }

        if (adapterList.get(pos).getMsgType() == 2) {
            holder.contentView.setText(adapterContext.getResources().getString(R.string.msgtype_voice));;
        }

        if (adapterList.get(pos).getMsgType() == 3) {
            // Type 3 content is parsed; if the parsed message is empty, the raw content is shown
            // instead.
            UrlMessage urlmsg = ResponseParser.parseUrlMessage(adapterList.get(pos).getMsgContent());
            if (urlmsg.getMessage() !=null && !TextUtils.isEmpty(urlmsg.getMessage())) {
                holder.contentView.setText(adapterContext.getResources().getString(R.string.subtype_type_title_followup) +  urlmsg.getMessage());
            } else {
                holder.contentView.setText(adapterList.get(pos).getMsgContent());
            }
        }

        if (adapterList.get(pos).getMsgType() == 5) {
            // Type 5 follows the same rule as type 3, with a different title prefix.
            PostSummary posts = ResponseParser.parsePostSummary(adapterList.get(pos).getMsgContent());
            if (posts.getMessage() != null && !TextUtils.isEmpty(posts.getMessage())) {
                holder.contentView.setText(adapterContext.getResources().getString(R.string.subtype_type_title_graphicask) + posts.getMessage());
            } else {
                holder.contentView.setText(adapterList.get(pos).getMsgContent());
            }
        }

        if (adapterList.get(pos).getMsgType() == 0) {
            holder.contentView.setText(adapterList.get(pos).getMsgContent());
        }

        // The delivery state label only appears on messages sent by this user.
        if (adapterList.get(pos).isOwn()) {
            holder.stateView.setVisibility(View.VISIBLE);
        } else {
            holder.stateView.setVisibility(View.GONE);
        }

        // State codes are -1 sending, 0 not received, 1 received, 2 read and 3 failed.
        int curstate = adapterList.get(pos).getMsgState();
        if (curstate == -1) {
            holder.stateView.setText(R.string.sending);
            holder.stateView.setTextColor(Color.GRAY);
        }
        if (curstate == 0) {
            holder.stateView.setText(R.string.unreceived);
            holder.stateView.setTextColor(Color.GRAY);
        }
        if (curstate == 1) {
            holder.stateView.setText(R.string.received);
            holder.stateView.setTextColor(adapterContext.getResources().getColor(R.color.orange));
        }
        if (curstate == 2) {
            holder.stateView.setText(R.string.readed);
            holder.stateView.setTextColor(adapterContext.getResources().getColor(R.color.green));
        }
        if (curstate == 3) {
            holder.stateView.setText(R.string.failed);
            holder.stateView.setTextColor(Color.RED);
        }

        int count = adapterList.get(pos).getMsgCount();
        // Counts above 99 are capped in the label, e.g. 150 shows "99+" and 99 shows "99". A count
        // of 0 hides the badge.
        holder.countView.setText(count > 99 ? "99+" : String.valueOf(count));
        if (adapterList.get(pos).getMsgCount() > 0) {
            holder.countView.setVisibility(View.VISIBLE);
        } else {
            holder.countView.setVisibility(View.GONE);
        }

        // The listener is set again on every bind, so it captures the row's current position
        // rather than the one the view was first built for.
        holder.trashView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onDelete(adapterList.get(pos), pos);
                }
            }
        });

        if (selectedPosition == pos) {
            holder.trashView.setVisibility(View.VISIBLE);
        } else {
            holder.trashView.setVisibility(View.GONE);
        }

        // Tapping an unselected row opens it. Tapping the selected row only closes its trash view.
        // Either way the selection is cleared and the list is redrawn.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedPosition != pos) {
                    if (actionListener != null) {
                        actionListener.onItemClick(adapterList.get(pos), pos);
                    }
                }
                selectedPosition = -1;
                notifyDataSetChanged();
            }
        });
        // A long press selects this row, so its trash view shows after the refresh.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                selectedPosition = pos;
                notifyDataSetChanged();
                return false;
            }
        });

        return convertView;
    }

    /**
     * 有未读消息时，按未读消息数降序排列列表
     */
    private void updateUnreadCount() {
        // 总未读数
        int sum = 0;

        // The sort runs only when the list is non-empty, a session exists and the total unread
        // count for this chat type is above 0.
        if (adapterList != null && adapterList.size() > 0 && AppContext.getUserSession() != null) {
            sum = ChatDao.getInstance().sumUnreadCount(AppContext.getUserSession().getSysUserId(), chatType);
            if (sum > 0) {
                    // 按相应字段(未读数)降序排列
                    ObjectSorter sorter = new ObjectSorter();
                    // Sorts adapterList in place by getMsgCount in descending order, so rows with
                    // the most unread messages move to the top.
                    sorter.sort(adapterList, "getMsgCount", "desc", true);
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // The list is reordered before the base refresh so the redraw already uses the new order.
        updateUnreadCount();
        super.notifyDataSetChanged();
    }

    /**
     * 列表事件处理监听器，分别处理item的点击和删除
     */
    public interface OnMessageActionListener<T> {
        /**
         * pos is the row index in adapterList at the time of the tap.
         */
        public void onItemClick(T t, int pos);

        public void onDelete(T t, int pos);
    }

    /**
     * Clears the selection and redraws, hiding any visible trash view.
     */
    public void clearSelection(int i) {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

}
