/*
 * Patients tab fragment that lists chat groups read from the local chat database with type 2 in a
 * pull-to-refresh list, plus a badge for pending requests. initViews prepares the inner ListView,
 * then initList wires the adapter, whose callbacks open a chat or confirm and delete a session's
 * records. onShow and pull-down both call reloadSessions, which rereads the list from the
 * database. onShow also refreshes the request badge from the database.
 */
package com.dratarex.app.yunyidoctor;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dratarex.referral.subscription.MyPatientsActivity;
import com.dratarex.app.adapter.MessageRecordAdapter;
import com.dratarex.app.base.BaseFragment;
import com.dratarex.app.model.AppContext;
import com.dratarex.app.model.ChatGroup;
import com.dratarex.app.modules.common.ApplyFriedListActivity;
import com.dratarex.app.modules.common.ChatActivity;
import com.dratarex.app.modules.common.GroupLinkListActivity;
import com.dratarex.app.util.ChatDao;
import com.dratarex.components.dialog.ConfirmDialog;
import com.dratarex.components.refreshview.RefreshBase;
import com.dratarex.components.refreshview.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_main_patient)
public class MainPatientActivity extends BaseFragment {
    /**
     * Assigned in initViews so other code can reach the live fragment.
     */
    public static MainPatientActivity instance;
    private MessageRecordAdapter adapter;
    @ViewInject(R.id.captionview)
    private View captionView;
    @ViewInject(R.id.tv_caption)
    private TextView captionText;
    @ViewInject(R.id.listview_message)
    private RefreshListView patientList;
    @ViewInject(R.id.tv_request)
    private TextView requestCountText;
    /**
     * The list inside patientList. It must be set in initViews before initList runs, because
     * initList attaches the adapter to it.
     */
    private ListView listView;
    /**
     * Backing list shared with the adapter. reloadSessions refills it in place so the adapter
     * keeps a valid reference.
     */
    private List<ChatGroup> patients = new ArrayList<>();

    @Event(R.id.rl_noncheck)
    private void allPatient(View view) {
        Intent intent = new Intent(getActivity(), GroupLinkListActivity.class);
        putExtra(intent, "GROUP_TYPE", 2);
        putCaptionExtra(intent, getResources().getString(R.string.t_patient_all));
        startActivity(intent);
    }

    @Event(R.id.tv_request)
    private void request(View view) {
        Intent intent = new Intent(getActivity(), ApplyFriedListActivity.class);
        putExtra(intent, "MESSAGE_SENDERTYPE", 2);
        startActivity(intent);
    }

    @Event(R.id.rl_sign)
    private void signPatient(View view) {
        startActivity(new Intent(getActivity(), MyPatientsActivity.class));
    }

    @Override
    public void onShow() {
        super.onShow();
        reloadSessions();
        refreshRequestCount();
    }

    private void initList() {
        adapter = new MessageRecordAdapter(getActivity().getApplicationContext(), patients, 2, new MessageRecordAdapter.OnMessageActionListener<ChatGroup>() {
            @Override
            public void onDelete(ChatGroup session, final int index) {
                // The sender id is captured before the dialog opens, so the confirm callback
                // deletes the records of the session that was tapped.
                final int senderId = session.getMsgSender();
                ConfirmDialog dialog = new ConfirmDialog(getActivity(), "删除消息", "将会删除与" + session.getMsgSendname() + "的聊天记录，确认要删除消息吗?", new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onPositive() {
                        // Records are deleted in the database, and then the main activity is asked
                        // to refresh its session lists instead of this list being edited directly.
                        // clearSelection(-1) resets the adapter's selection afterwards.
                        ChatDao.getInstance().deleteChatRecords(senderId);
                        if (YunYiDoctorActivity.instance != null) {
                            YunYiDoctorActivity.instance.refreshSessionLists();
                        }
                        adapter.clearSelection(-1);
                    }

                    @Override
                    public void onNegative() {

                    }
                });
                dialog.show();
            }

            @Override
            public void onItemClick(ChatGroup session, int index) {
                if (session != null) {
                    // Opens the chat with this session's sender, message sender type 2 and the
                    // sender's name as the caption.
                    Intent intent = new Intent(getActivity().getBaseContext(), ChatActivity.class);
                    putExtra(intent, "ObjectSysUserId", session.getMsgSender());
                    putExtra(intent, "MESSAGE_SENDERTYPE", 2);
                    putCaptionExtra(intent, session.getMsgSendname());
                    startActivity(intent);
                }
            }
        });
        listView.setAdapter(adapter);
        patientList.setOnRefreshListener(new RefreshBase.RefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(RefreshBase<ListView> refreshView) {
                reloadSessions();
            }

            @Override
            public void onPullUpToRefresh(RefreshBase<ListView> refreshView) {
            }
        });
        // Only pull-down refresh is used; pull-up loading is turned off.
        patientList.setPullLoadEnabled(false);
        patientList.setLastUpdatedLabel(com.common.util.TimeUtil.getCurrentTime());
    }

    @Override
    public void initViews() {
        instance = this;
        setStatusBarPadding(captionView);

        captionText.setText("患者");
        listView = patientList.getRefreshableView();
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setVerticalScrollBarEnabled(false);
        listView.setHorizontalScrollBarEnabled(false);
        listView.setDividerHeight(0);
        listView.setDivider(null);
        initList();
    }

    public void reloadSessions() {
        // Returns early without a user session, or before initList has created the adapter, so
        // calls made before initViews do nothing.
        if (AppContext.getUserSession() == null) {
            return;
        }
        if (adapter == null) {
            return;
        }
        patients.clear();
        int userId = AppContext.getUserSession().getSysUserId();
        patients.addAll(ChatDao.getInstance().getChatGroups(userId, 2));
        adapter.notifyDataSetChanged();
        // Ends the pull-down animation and stamps the refresh time, including when the reload came
        // from onShow.
        patientList.onPullDownRefreshComplete();
        patientList.setLastUpdatedLabel(com.common.util.TimeUtil.getCurrentTime());
    }

    public void refreshRequestCount() {
        if (requestCountText != null) {
            // Counts above 99 read 99+. At 0 the badge is hidden, although its text is still set
            // to 0.
            int count = ChatDao.getInstance().getRequestCount(2);
            requestCountText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            String showText = count > 99 ? "99+" : String.valueOf(count);
            requestCountText.setText(showText);
        }
    }
}
