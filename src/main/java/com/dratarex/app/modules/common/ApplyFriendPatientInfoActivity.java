/*
 * Shows who sent a friend request and lets the user accept it into a chosen group. initViews reads
 * the FriendRequest from the intent and closes the screen if there is none; otherwise
 * showApplicant fills in the name, loads the avatar and asks the server whether the sender is
 * already linked, hiding the add button if so. The add button opens a group picker, and the chosen
 * group is sent to the server with the request's message id. On a true reply the request is marked
 * as applied, saved through ChatDao and the screen finishes; the base-info link opens the sender's
 * profile.
 */
package com.dratarex.app.modules.common;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.dialog.SysGroupDialog;
import com.dratarex.app.model.AppContext;
import com.dratarex.app.model.FriendRequest;
import com.dratarex.app.model.GroupSendMessage;
import com.dratarex.app.modules.personal.ask.AskInfoUserActivity;
import com.dratarex.app.util.AppUtil;
import com.dratarex.app.util.ChatDao;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.RoundBorderImageView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 好友申请的患者信息
 */
@ContentView(R.layout.activity_common_applyfriend_patientinfo)
public class ApplyFriendPatientInfoActivity extends BaseActivity {

    @ViewInject(R.id.tv_caption)
    private TextView captionText;

    @ViewInject(R.id.iv_image)
    private RoundBorderImageView avatarView;

    @ViewInject(R.id.tv_name)
    private TextView nameText;

    @ViewInject(R.id.btn_addfriend)
    private Button addFriendButton;

    /**
     * Set once in initViews from the "ApplyFriendRequest_Bean" extra; the click handlers still
     * check it for null before use.
     */
    private FriendRequest friendRequest;

    /**
     * 显示申请人的姓名、头像，已是好友时隐藏添加按钮
     */
    private void showApplicant() {
        if (friendRequest == null) {
            return;
        }
        nameText.setText(friendRequest.getSenderName());
        // The photo URL arrives asynchronously, so the avatar is bound inside the callback, using
        // the no-user image options when no photo can be shown.
        HttpApi.fetchUserPhoto(friendRequest.getSender(), new HttpApi.FinishCallback() {
            @Override
            public void onFinish(String imgUrl) {
                x.image().bind(avatarView, imgUrl, AppUtil.getNoUserImageOptions());
            }
        });

        // Errors are ignored here, so on failure the add button keeps the visibility it has in the
        // layout.
        HttpApi.fetchIsMyLink(friendRequest.getSender(), friendRequest.getSenderType(),  0,
                new UploadCallback<String>() {
                    @Override
                    public void onError(String error) {
                    }

                    @Override
                    public void onSuccess(String responseInfo) {
                        // Boolean.valueOf is true only for the text "true" in any case; any other
                        // payload, including null, gives false and shows the button.
                        boolean isFriends = Boolean.valueOf(ResponseParser.parseData(responseInfo));
                        addFriendButton.setVisibility(isFriends ? View.GONE : View.VISIBLE);
                    }
                });
    }

    @Override
    public void initViews() {
        captionText.setText("患者信息");
        friendRequest = (FriendRequest) getSerializableExtra("ApplyFriendRequest_Bean");
        if (friendRequest == null) {
            showToast("获取患者信息失败");
            finish();
            return;
        }
        showApplicant();
    }

    @Event(R.id.btn_addfriend)
    private void addFriend(View view) {
        if (friendRequest == null) {
            return;
        }
        // The dialog receives the sender type, and onResult runs only after the user has picked a
        // group.
        SysGroupDialog dialog = new SysGroupDialog(this, friendRequest.getSenderType(), new SysGroupDialog.OnSysGroupListener() {
            @Override
            public void onResult(GroupSendMessage group) {

                // The request is identified by its message id, not by the sender id, together with
                // the current user's id and the picked group.
                HttpApi.addFriendToGroup(AppContext.getUserSession().getSysUserId(), friendRequest.getMessageId(),
                        group.getGroupId(), new UploadCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                Log.e("TAG", result);
                                boolean isFriend = Boolean.valueOf(ResponseParser.parseData(result));
                                if (isFriend) {
                                    // Marking the request as applied and writing it through
                                    // ChatDao before finish keeps the locally stored request in
                                    // step with the server.
                                    friendRequest.setApply(1);
                                    ChatDao.getInstance().updateFriendRequest(friendRequest);
                                    finish();
                                } else {
                                    // A false reply and a network error show the same toast and
                                    // leave the screen open, so the user can try again.
                                    showToast("添加好友失败！");
                                }
                            }

                            @Override
                            public void onError(String message) {
                                showToast("添加好友失败！");
                                Log.e("TAG", message);
                            }
                        });
            }
        });
        dialog.setCaption("选择分组");
        dialog.show();
    }

    @Event(R.id.tv_baseinfo)
    private void baseInfo(View view) {
        if (friendRequest != null) {
            Intent intent = new Intent(this, AskInfoUserActivity.class);
            // The sender id goes out under "SHOWUSER_TYPE_ID", with 0 passed as "SHOWUSER_TYPE".
            putIntExtra(intent, "SHOWUSER_TYPE_ID", friendRequest.getSender());
            putIntExtra(intent, "SHOWUSER_TYPE", 0);
            startActivity(intent);
        }
    }
}
