/*
 * Lists the stored friend requests for one sender type and lets the user act on each one through
 * the adapter's listener callbacks. The list comes from ChatDao and is reloaded on resume, after
 * an apply-friend or connection-state event, and after each action. Approving asks for a group and
 * calls the server, rejecting calls the server, and in both cases the request's apply state is
 * stored locally only once the server answers true. Deleting and clearing, each after a
 * confirmation dialog, touch only local storage, and tapping a request opens a doctor or patient
 * detail screen.
 */
package com.dratarex.app.modules.common;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dratarex.app.adapter.FriendApplyAdapter;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.dialog.SysGroupDialog;
import com.dratarex.app.model.AppContext;
import com.dratarex.app.model.ChatMessage;
import com.dratarex.app.model.FriendRequest;
import com.dratarex.app.model.GroupSendMessage;
import com.dratarex.app.util.ChatDao;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.NeverScrollListView;
import com.dratarex.components.dialog.ConfirmDialog;
import com.dratarex.listener.ResultCallback;
import com.dratarex.model.EventMessage;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.CustomTitleView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_common_applyfriendlist)
@CustomTitleView(R.layout.layout_captionview_exbtn1)
public class ApplyFriedListActivity extends BaseActivity implements ResultCallback, FriendApplyAdapter.FriendApplyListener {
    @ViewInject(R.id.tv_caption)
    private TextView captionText;
    @ViewInject(R.id.bt_exbutton1)
    private Button clearButton;
    @ViewInject(R.id.listview_request)
    private NeverScrollListView requestListView;

    private int senderType;
    /**
     * The adapter holds this same list instance, so reloads refill it in place rather than
     * replacing it.
     */
    private List<FriendRequest> requestList = new ArrayList<>();
    private FriendApplyAdapter adapter;

    /**
     * Refills the shared list from ChatDao for the current sender type and tells the adapter to
     * redraw.
     */
    private void reloadRequests() {
        requestList.clear();
        requestList.addAll(ChatDao.getInstance().findFriendRequests(senderType));
        adapter.notifyDataSetChanged();
    }

    /**
     * Confirms first, then deletes every stored request of this sender type and reloads, so the
     * list shows whatever ChatDao still returns.
     */
    @Event(R.id.bt_exbutton1)
    private void clear(View view) {
        new ConfirmDialog(this, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onNegative() {

            }

            @Override
            public void onPositive() {
                ChatDao.getInstance().deleteFriendRequestsBySenderType(senderType);
                requestList.clear();
                requestList.addAll(ChatDao.getInstance().findFriendRequests(senderType));
                adapter.notifyDataSetChanged();
            }
        }).setTitleText("清空好友申请")
                .setMessageHtml("是否要清空所有好友申请记录？").show();
    }

    @Override
    public void onResult(int i, EventMessage eventMessage) {
        // Both a new friend request and a connection-state change trigger a full reload from local
        // storage.
        if (ChatMessage.EventCode.onApplyFriend == i) {
            reloadRequests();
        }
        if (ChatMessage.EventCode.onConnectStateChanged == i) {
            Log.e("onstatechanged","onstatechanged");
            reloadRequests();
        }
    }

    @Override
    public ResultCallback getSessionListener() {
        return this;
    }

    @Override
    public void onApply(int i, Object o) {
        // The adapter callbacks pass the row item as Object; each cast expects a FriendRequest.
        approveWithGroup(i, (FriendRequest) o);
    }

    @Override
    public void onDelete(int i, Object o) {
        deleteRequest(i, (FriendRequest) o);
    }

    @Override
    public void onReject(int i, Object o) {
        rejectRequest(i, (FriendRequest) o);
    }

    @Override
    public void onRequestView(int i, Object o) {
        openRequestDetail(i, (FriendRequest) o);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on each return, so a state saved by a detail screen, such as an approval made in
        // ApplyFriendDoctInfoActivity, shows up.
        reloadRequests();
    }

    @Override
    public void initViews() {
        // Sets which sender type every load, clear and group dialog in this screen works on.
        senderType = getIntExtra("MESSAGE_SENDERTYPE");
        captionText.setText(getResources().getString(R.string.t_friend_request));
        clearButton.setText("清空");
        adapter = new FriendApplyAdapter(getBaseContext(), requestList, this);
        requestListView.setAdapter(adapter);
    }

    /**
     * Calls the server first and marks the request rejected, with apply state 2, only when the
     * reply parses to "true". Boolean.valueOf treats any other text, including null, as false and
     * shows the failure toast.
     */
    public void rejectRequest(int position, final FriendRequest request) {
        HttpApi.rejectApply(AppContext.getUserSession().getUserId(), request.getMessageId(), new UploadCallback<String>() {
            @Override
            public void onSuccess(String data) {
                Log.e("TAG", data);
                boolean isok = Boolean.valueOf(ResponseParser.parseData(data));
                if (isok) {
                    request.setApply(2);
                    ChatDao.getInstance().updateFriendRequest(request);
                    reloadRequests();
                } else {
                    showToast("操作失败！");
                }
            }

            @Override
            public void onError(String err) {
                showToast("操作失败！");
                Log.e("addFriend error", err);
            }
        });
    }

    /**
     * Opens a group picker for this sender type, then adds the sender to the chosen group with the
     * current user's sys user id. Only a "true" reply stores apply state 1 and reloads.
     */
    public void approveWithGroup(int position, final FriendRequest request) {
        new SysGroupDialog(this, senderType, new SysGroupDialog.OnSysGroupListener() {
            @Override
            public void onResult(GroupSendMessage groupSendMessage) {
                HttpApi.addFriendToGroup(AppContext.getUserSession().getSysUserId(), request.getMessageId(), groupSendMessage.getGroupId(), new UploadCallback<String>() {
                    @Override
                    public void onError(String err) {
                        showToast("添加好友失败！");
                        Log.e("addFriend error", err);
                    }

                    @Override
                    public void onSuccess(String data) {
                        Log.e("TAG", data);
                        boolean isok = Boolean.valueOf(ResponseParser.parseData(data));
                        if (isok) {
                            request.setApply(1);
                            ChatDao.getInstance().updateFriendRequest(request);
                            reloadRequests();
                        } else {
                            showToast("添加好友失败！");
                        }
                    }
                });
            }
        }).setCaption("选择分组").show();

    }

    /**
     * Removes the request from local storage only, after confirmation; no server call is made.
     */
    public void deleteRequest(int position, final FriendRequest request) {
        new ConfirmDialog(this, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onNegative() {

            }

            @Override
            public void onPositive() {
                ChatDao.getInstance().deleteFriendRequest(request);
                reloadRequests();
            }
        }).setTitleText("删除好友申请")
                .setMessageHtml("确认要删除该条好友申请记录吗？").show();
    }

    /**
     * Sender type 1 opens the doctor screen and 2 opens the patient screen, each getting the
     * request under "ApplyFriendRequest_Bean". Other types and a null request do nothing.
     */
    public void openRequestDetail(int position, FriendRequest request) {
        if (request == null) {
            return;
        }
        if (request.getSenderType() == 1) {
            Intent intent = new Intent(this, ApplyFriendDoctInfoActivity.class);
            putSerializableExtra(intent, "ApplyFriendRequest_Bean", request);
            startActivity(intent);
        }
        if (request.getSenderType() == 2) {
            Intent intent = new Intent(this, ApplyFriendPatientInfoActivity.class);
            putSerializableExtra(intent, "ApplyFriendRequest_Bean", request);
            startActivity(intent);
        }
    }
}
