/*
 * Shows the peer "circle" tab, which lists the logged-in user's chat sessions of sender type 1
 * from ChatDao and shows a badge counting unapplied friend requests of the same type. Header
 * entries open other screens or show a toast. Tapping a session opens ChatActivity, and a delete
 * action removes the conversation after a confirm dialog. The messages list is shared with the
 * adapter: reloadSessions clears and refills that same list, then notifies the adapter. initViews
 * must run before reloadSessions or updateUnreadBadge, because it creates listView and the
 * adapter.
 */
package com.dratarex.app.yunyidoctor;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.common.util.TimeUtil;
import com.dratarex.app.adapter.MessageRecordAdapter;
import com.dratarex.app.base.BaseFragment;
import com.dratarex.app.model.AppContext;
import com.dratarex.app.model.ChatGroup;
import com.dratarex.app.modules.common.ApplyFriedListActivity;
import com.dratarex.app.modules.common.ChatActivity;
import com.dratarex.app.modules.common.GroupLinkListActivity;
import com.dratarex.app.modules.peer.PeerAddFriend;
import com.dratarex.app.modules.peer.PeerReferralPlatform;
import com.dratarex.app.util.ChatDao;
import com.dratarex.components.dialog.ConfirmDialog;
import com.dratarex.components.layout.IconTitleLayout;
import com.dratarex.components.refreshview.RefreshBase;
import com.dratarex.components.refreshview.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_main_peer)
public class PeerMessageFragment extends BaseFragment {
    /**
     * Set to this fragment in initViews and never cleared here, so other code can reach the live
     * fragment statically.
     */
    public static PeerMessageFragment instance;
    @ViewInject(R.id.captionview)
    private View captionView;
    @ViewInject(R.id.tv_caption)
    private TextView captionText;
    @ViewInject(R.id.listview_peermessage)
    private RefreshListView messageListView;
    @ViewInject(R.id.all_friendrequest)
    private IconTitleLayout friendRequestLayout;
    private ListView listView;

    private MessageRecordAdapter adapter;

    /**
     * The same list object is handed to the adapter, so it is changed in place and never
     * reassigned.
     */
    private List<ChatGroup> messages = new ArrayList<ChatGroup>();

    @Event(value = R.id.all_allfriend)
    private void allFriend(View view) {
        Intent intent = new Intent(getActivity(), GroupLinkListActivity.class);
        putExtra(intent, "GROUP_TYPE", 1);
        putCaptionExtra(intent, getResources().getString(R.string.t_peer_all));
        startActivity(intent);
    }

    @Event(value = R.id.all_com_discuss)
    private void discuss(View view) {
        // Discussion and elite entries only show a "not yet open" toast.
        showToast(getResources().getString(R.string.t_open_mark));
    }

    @Event(value = R.id.all_com_platform)
    private void platform(View view) {
        Intent intent = new Intent(getActivity(), PeerReferralPlatform.class);
        putCaptionExtra(intent, getResources().getString(R.string.platform));
        startActivity(intent);
    }

    @Event(value = R.id.all_com_elite)
    private void elite(View view) {
        showToast(getResources().getString(R.string.t_open_mark));
    }

    @Event(value = R.id.all_friendrequest)
    private void request(View view) {
        Intent intent = new Intent(getActivity(), ApplyFriedListActivity.class);
        // Sender type 1 matches the type used for sessions, chats and the unread request count in
        // this fragment.
        putExtra(intent, "MESSAGE_SENDERTYPE", 1);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        // Reloading on every resume makes the list and badge reflect changes made while other
        // screens were in front; the session list is refreshed first, then the badge.
        super.onResume();
        reloadSessions();
        updateUnreadBadge();
    }

    @Event(value = R.id.header_add)
    private void add(View view) {
        Intent intent = new Intent(getContext(), PeerAddFriend.class);
        putCaptionExtra(intent, "添加好友");
        getContext().startActivity(intent);
    }

    private void initMessageList() {
        adapter = new MessageRecordAdapter(getActivity().getApplicationContext(),
                messages, 1, new MessageRecordAdapter.OnMessageActionListener<ChatGroup>() {

            @Override
            public void onDelete(ChatGroup message, int item) {
                // Read now because onPositive runs later, after the user confirms.
                final int senderId = message.getMsgSender();
                ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(),
                        "删除消息",
                        "将会删除与" + message.getMsgSendname() + "的聊天记录，确认要删除消息吗?",
                        new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onPositive() {
                        ChatDao.getInstance().deleteConversation(senderId);
                        //更新首页未读和会话列表
                        if (YunYiDoctorActivity.instance != null) {
                            YunYiDoctorActivity.instance.refreshSessionLists();
                        }
                        adapter.clearSelection(-1);
                    }

                    @Override
                    public void onNegative() {

                    }
                });
                confirmDialog.show();
            }

            @Override
            public void onItemClick(ChatGroup model, int item) {
                // A click with no model does nothing.
                if (model != null) {
                    Intent intent = new Intent(getActivity().getBaseContext(),
                            ChatActivity.class);
                    // The sender id becomes the chat partner, and the sender's name becomes the
                    // chat screen's caption.
                    putExtra(intent, "ObjectSysUserId", model.getMsgSender());
                    putExtra(intent, "MESSAGE_SENDERTYPE", 1);
                    putCaptionExtra(intent, model.getMsgSendname());
                    startActivity(intent);
                }
            }
        });
        listView.setAdapter(adapter);
        // Pull-down reuses reloadSessions, which also calls onPullDownRefreshComplete to end the
        // pull. Pull-up does nothing and is turned off just below.
        messageListView.setOnRefreshListener(new RefreshBase.RefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(RefreshBase<ListView> refreshView) {
                reloadSessions();
            }

            @Override
            public void onPullUpToRefresh(RefreshBase<ListView> refreshView) {
            }
        });
        messageListView.setPullLoadEnabled(false);
        messageListView.setLastUpdatedLabel(TimeUtil.getCurrentTime());
    }

    @Override
    public void initViews() {
        // Publishes the static instance before any list setup.
        PeerMessageFragment.instance = this;
        setStatusBarPadding(captionView);

        captionText.setText("圈子");

        // The inner ListView must be fetched before initMessageList, which attaches the adapter to
        // it.
        listView = messageListView.getRefreshableView();
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setVerticalScrollBarEnabled(true);
        listView.setHorizontalScrollBarEnabled(false);
        // Zero height plus a null divider removes the row separators.
        listView.setDividerHeight(0);
        listView.setDivider(null);
        initMessageList();
    }

    public void reloadSessions() {
        // With no logged-in session, the method returns and leaves the current list and label as
        // they are.
        if (AppContext.getUserSession() == null)
            return;
        // Clear-then-addAll keeps the adapter's list reference valid, and notifyDataSetChanged
        // makes it redraw the new rows.
        messages.clear();
        int userId = AppContext.getUserSession().getSysUserId();
        messages.addAll(ChatDao.getInstance().findSessions(userId, 1));
        adapter.notifyDataSetChanged();
        messageListView.onPullDownRefreshComplete();
        messageListView.setLastUpdatedLabel(TimeUtil.getCurrentTime());
    }

    public void updateUnreadBadge() {
        int count = ChatDao.getInstance().countUnapplied(1);
        // A count of 0 gives "", 5 gives "5", 99 gives "99" and 100 gives "99+".
        String tips = count > 0 ? (count > 99) ? "99+" : String.valueOf(count) : "";
        // A positive count shows white text on a red round tip. Zero shows an empty tip on a
        // transparent background, so no badge is visible.
        if (count > 0)
            friendRequestLayout.showTips(tips, R.color.white, R.drawable.drawable_round_tip_red);
        else
            friendRequestLayout.showTips(tips, R.color.remark, android.R.color.transparent);
    }
}
