/*
 * Shows who a scanned QR code belongs to and lets the current user add them as a contact.
 * initViews reads the MemberSeeRight passed as "QRCODE_BEAN", and loadQrcodeUser branches on its
 * user type. Type 1 loads a doctor profile and shows the doctor card. Type 2 loads the user's
 * photo and then, through loadMemberName, the member's name. The add button opens a group picker:
 * type 2 sends an HTTP link request, and type 1 applies through ImManager. The result of the
 * ImManager request reaches onFlagChanged, because the activity returns itself from
 * getEventListener. A successful request closes the screen.
 */
package com.dratarex.app.modules.common;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.dialog.SysGroupDialog;
import com.dratarex.app.messaging2.ImManager;
import com.dratarex.app.model.AppContext;
import com.dratarex.app.model.MemberInfo;
import com.dratarex.app.model.MemberSeeRight;
import com.dratarex.app.model.GroupSendMessage;
import com.dratarex.app.model.FamilyMember;
import com.dratarex.app.model.Doctor;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.util.AppUtil;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.RoundBorderImageView;
import com.dratarex.components.layout.IconTitleLayout;
import com.dratarex.model.EventMessage;
import com.dratarex.listener.IMErrorListener;
import com.dratarex.listener.MessageStatusListener;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_common_qrcodeaddfriend)
public class QrcodeAddFriendActivity extends BaseActivity implements MessageStatusListener {

    @ViewInject(R.id.tv_caption)
    private TextView captionView;

    @ViewInject(R.id.iv_thumbnail)
    private RoundBorderImageView thumbnailView;
    @ViewInject(R.id.tv_name)
    private TextView nameView;

    @ViewInject(R.id.ll_doctorinfo)
    private LinearLayout doctorInfoLayout;
    @ViewInject(R.id.tv_docttype)
    private TextView rankView;
    @ViewInject(R.id.itl_docthospinfo)
    private IconTitleLayout hospInfoView;

    @ViewInject(R.id.btn_add)
    private Button addButton;

    private MemberSeeRight qrcodeBean;

    private void loadQrcodeUser() {
        // Resetting first means the card stays hidden and add stays disabled unless a fetch
        // succeeds. A user type other than 1 or 2 sends no request and leaves add disabled.
        doctorInfoLayout.setVisibility(View.GONE);
        addButton.setEnabled(false);

        try {
            if (qrcodeBean != null) {
                if (qrcodeBean.getUserType() == 1)
                {
                    // The response is parsed without an isSucceed check. onError does nothing, so
                    // a failed request leaves the button disabled.
                    HttpApi.fetchHospDoctInfo(qrcodeBean.getUserId(), new UploadCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            Doctor doctor = ResponseParser.parseDoctor(result);
                            doctorInfoLayout.setVisibility(View.VISIBLE);
                            addButton.setEnabled(true);

                            nameView.setText(doctor.getDoctName());
                            x.image().bind(thumbnailView, doctor.getDoctPhoto(), AppUtil.getAvatarImageOptions());
                            rankView.setText(doctor.getDoctorRank());
                            hospInfoView.setTips(doctor.getDeptName());
                            hospInfoView.setCaption(doctor.getHospName());
                        }

                        @Override
                        public void onError(String errorMsg) {

                        }
                    });
                }
                if (qrcodeBean.getUserType() == 2)
                {
                    // The lookup uses the code's userId, while the name lookup in loadMemberName
                    // uses its memId.
                    HttpApi.fetchUserInfoById(qrcodeBean.getUserId(), new UploadCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            // Type 2 codes never show the doctor card. The display name is filled
                            // in afterwards by loadMemberName, which is called from onFinished.
                            doctorInfoLayout.setVisibility(View.GONE);
                            addButton.setEnabled(true);

                            MemberInfo memberInfo = ResponseParser.parseMemberInfo(result);
                            if (memberInfo != null) {
                                // The photo is bound only when parsing yields a MemberInfo. The
                                // add button is enabled even if parsing returns null.
                                x.image().bind(thumbnailView, memberInfo.getPhoto(), AppUtil.getAvatarImageOptions());
                            }
                        }

                        @Override
                        public void onError(String errorMsg) {

                        }

                        @Override
                        public void onFinished() {
                            loadMemberName();
                        }
                    });
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
    private void loadMemberName() {
        // Fetches the member by the code's memId with type 1. The name view is set only when the
        // response reports success and parses to a non-null FamilyMember, and parse exceptions are
        // caught so the rest of the screen is unaffected.
        HttpApi.fetchPatientByType(qrcodeBean.getMemId(), 1, new UploadCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (ResponseParser.isSucceed(result)) {
                    FamilyMember familyMember = null;
                    try {
                        familyMember = ResponseParser.parseFamilyMember(result);
                        if (familyMember != null) {
                            nameView.setText(familyMember.getMemName());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(String errorMsg) {

            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**************************************好友请求********************************************/
    private void sendFriendRequest(int userId, int groupId, int doctorId) {
        // Called only for type 2 codes. userId is the code's sysUserId, groupId comes from the
        // picked group, and the third argument receives the code's memId. On success the screen
        // closes; a server failure shows the message parsed from the response.
        HttpApi.addSysLink(userId, groupId, doctorId, new UploadCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (ResponseParser.isSucceed(result)) {
                    showToast("添加好友成功！");
                    close();
                } else {
                    showToast("添加好友失败," + ResponseParser.parseMsg(result));
                    Log.e("添加好友失败", ResponseParser.parseMsg(result));
                }
            }

            @Override
            public void onError(String ex) {
                showToast("添加好友失败");
                Log.e("addFriend", ex);
            }
        });
    }

    /**************************************Event********************************************/
    @Event(R.id.btn_add)
    private void addFriend(View view) {
        if (qrcodeBean != null) {
            // The dialog receives the code's user type. A non-null picked group is routed by that
            // same type: type 2 goes to sendFriendRequest and type 1 to joinGroup.
            SysGroupDialog dialog = new SysGroupDialog(this, qrcodeBean.getUserType(), new SysGroupDialog.OnSysGroupListener() {
                @Override
                public void onResult(GroupSendMessage item) {
                    if (item != null) {
                        if (qrcodeBean.getUserType() == 2)
                            sendFriendRequest(qrcodeBean.getSysUserId(), item.getGroupId(), qrcodeBean.getMemId());
                        if (qrcodeBean.getUserType() == 1)
                            joinGroup(item.getGroupId());
                    }
                }
            });
            dialog.setCaption("选择分组").show();
        }
    }

    private void joinGroup(int groupId) {
        // Applies from the current user's sysUserId to the code's sysUserId, into the chosen
        // group. An immediate IM error calls onFlagChanged with false, which reuses the failure
        // toast.
        ImManager.getInstance().applyFriend(this, AppContext.getUserSession().getSysUserId(), qrcodeBean.getSysUserId(), groupId, new IMErrorListener() {
            @Override
            public void onIMError(String s) {
                QrcodeAddFriendActivity.this.onFlagChanged(-1, false);
            }
        });
    }

    @Override
    public void onStatusChanged(int i, boolean b, EventMessage eventMessage) {

    }

    @Override
    public void onTimestampsUpdated(int i, boolean b, long[] longs) {

    }

    @Override
    public void onFlagChanged(int i, boolean b) {
        // Only the boolean is read, and the int argument is ignored. true shows the success string
        // and closes; false shows the failure string and keeps the screen open.
        if (b) {
            showToast(getResources().getString(R.string.t_friend_requestsuccess));
            close();
        }
        else
            showToast(getResources().getString(R.string.t_friend_requestfaild));

    }

    @Override
    public MessageStatusListener getEventListener() {
        return this;
    }

    @Override
    public void initViews() {
        captionView.setText(getResources().getString(R.string.t_addfriend));

        // If the extra is absent, qrcodeBean is null. loadQrcodeUser then only hides the card and
        // disables the button, and addFriend does nothing.
        qrcodeBean = (MemberSeeRight)getSerializableExtra("QRCODE_BEAN");
        loadQrcodeUser();
    }
}
