/*
 * Shows one patient's profile, chosen by the ObjectSysUserId and MemberID intent extras, and
 * offers actions on that patient. initViews reads both ids and calls resolveMemberId, which looks
 * up memberId on the server when it is missing and then calls checkFriendship. checkFriendship
 * asks the server whether a link exists and shows either the add-friend button or the detail
 * layout. Both of its outcomes then load linkInfo, and showLinkInfo writes it into the header.
 * linkInfo is the shared state that gates the chat, info, group, remark and huizhen handlers; they
 * do nothing, or fall back, while it is null. A successful add, or RESULT_OK from the group
 * screen, runs checkFriendship again so the layout and linkInfo refresh.
 */
package com.dratarex.app.modules.patient;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.dialog.SysGroupDialog;
import com.dratarex.app.model.FamilyMember;
import com.dratarex.app.model.GroupMember;
import com.dratarex.app.model.GroupSendMessage;
import com.dratarex.app.model2.ReferralPatient;
import com.dratarex.app.modules.common.ChatActivity;
import com.dratarex.app.modules.common.RemoveGroupActivity;
import com.dratarex.app.modules.patient.emr.PatientEmrRecordActivity;
import com.dratarex.app.modules.personal.ask.AskInfoUserActivity;
import com.dratarex.app.util.AppUtil;
import com.dratarex.app.util.Callbacks;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.RoundBorderImageView;
import com.dratarex.components.dialog.PromptDialog;
import com.dratarex.components.layout.IconTitleLayout;
import com.dratarex.referral.ReferralMainActivity;
import com.dratarex.referral.subscription.SubDetailActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_patientdetail2)
public class PatientDetail2Activity extends BaseActivity {

    @ViewInject(R.id.ll_patient_detail)
    private LinearLayout patientDetailLayout;
    //系统用户ID
    private int sysUserId = -1;
    //就诊人id
    private int memberId = 0;

    @ViewInject(R.id.tv_caption)
    private TextView captionView;
    @ViewInject(R.id.btn_addfriend)
    private Button addFriendButton;

    @ViewInject(R.id.iv_image)
    private RoundBorderImageView avatarView;
    @ViewInject(R.id.tv_name)
    private TextView nameView;
    @ViewInject(R.id.itl_group)
    private IconTitleLayout groupItem;

    @ViewInject(R.id.itl_remark)
    private IconTitleLayout remarkItem;

    //关系信息
    private GroupMember linkInfo;


    /**
     * 没有就诊人ID时先获取，再检查好友关系
     */
    private void resolveMemberId() {
        // A value of zero or less, for example when the MemberID extra is absent, triggers a
        // server lookup before the friendship check.
        if (memberId <= 0) {
            // checkFriendship is chained from onFinished rather than onSuccess, so a null parse
            // result does not block it; memberId then keeps its old value of zero or less.
            HttpApi.fetchToUserInfo(sysUserId, new UploadCallback<String>() {
                @Override
                public void onError(String error) {

                }

                @Override
                public void onSuccess(String response) {
                    GroupMember detail = ResponseParser.parsePatientDetail(response);
                    if (detail != null) {
                        // Only the member id is taken from this response; linkInfo is loaded again
                        // later by loadLinkInfo or loadLinkInfoSilently.
                        memberId = detail.getMemId();
                    }
                }

                @Override
                public void onFinished() {
                    checkFriendship();
                }
            });
        } else {
            checkFriendship();
        }
    }

    //根据好友关系切换添加按钮和详情布局
    private void checkFriendship() {
        // Both views are hidden while the request runs, so a state left from an earlier check
        // (before an add or a group change) is not shown meanwhile.
        addFriendButton.setVisibility(View.GONE);
        patientDetailLayout.setVisibility(View.GONE);
        HttpApi.fetchIsMyLink(sysUserId, 2, memberId, new UploadCallback<String>() {
            @Override
            public void onError(String error) {
                // When the check itself fails, neither the add button nor the details are shown,
                // but the header is still filled without an error toast.
                addFriendButton.setVisibility(View.GONE);
                patientDetailLayout.setVisibility(View.GONE);
                loadLinkInfoSilently();
            }

            @Override
            public void onSuccess(String response) {
                // Boolean.valueOf yields true only for the text "true" in any letter case; any
                // other data, including null, is treated as not yet a friend.
                boolean isFriend = Boolean.valueOf(ResponseParser.parseData(response));
                if (isFriend) {
                    //是好友
                    addFriendButton.setVisibility(View.GONE);
                    patientDetailLayout.setVisibility(View.VISIBLE);
                    // loadLinkInfo differs from loadLinkInfoSilently only in showing a toast when
                    // the request fails.
                    loadLinkInfo();
                } else {
                    //还不是好友
                    addFriendButton.setVisibility(View.VISIBLE);
                    patientDetailLayout.setVisibility(View.GONE);
                    loadLinkInfoSilently();
                }
            }
        });
    }


    //显示关系信息
    private void showLinkInfo() {
        // linkInfo is null before the first load or after a failed parse; the header views then
        // keep their previous content.
        if (linkInfo != null) {
            groupItem.setTips(linkInfo.getGroupName());
            nameView.setText(linkInfo.getUserName());
            remarkItem.setTips(linkInfo.getUserRemark());
            x.image().bind(avatarView, linkInfo.getHeadUrl(), AppUtil.getNoUserImageOptions());
        }
    }

    /**
     * Fetches the same user info as resolveMemberId and replaces linkInfo with the result; used
     * only on the friend branch.
     */
    private void loadLinkInfo() {
        HttpApi.fetchToUserInfo(sysUserId, new UploadCallback<String>() {
            @Override
            public void onError(String error) {
                showToast("获取患者信息失败");
            }

            @Override
            public void onSuccess(String response) {
                // A null parse result clears linkInfo, which turns every handler that checks it
                // into a no-op until the next successful load.
                linkInfo = ResponseParser.parsePatientDetail(response);
                showLinkInfo();
            }
        });
    }

    /**
     * Same fetch as loadLinkInfo with no feedback on failure; used when the user is not a friend
     * or the friendship check failed.
     */
    private void loadLinkInfoSilently() {
        HttpApi.fetchToUserInfo(sysUserId, new UploadCallback<String>() {
            @Override
            public void onError(String error) {

            }

            @Override
            public void onSuccess(String response) {
                linkInfo = ResponseParser.parsePatientDetail(response);
                showLinkInfo();
            }
        });
    }


    /**
     * The sysUserId parameter shadows the field, and the only caller passes the field; memberId is
     * always read from the field.
     */
    private void addFriend(int sysUserId, int groupId) {
        HttpApi.addSysLink(sysUserId, groupId, memberId, new UploadCallback<String>() {
            @Override
            public void onError(String error) {
                showToast("添加好友失败");
                Log.e("addFriend", error);
            }

            @Override
            public void onSuccess(String response) {
                if (ResponseParser.isSucceed(response)) {
                    showToast("添加好友成功！");
                    // Running the check again swaps the add button for the detail layout and
                    // reloads linkInfo.
                    checkFriendship();
                } else {
                    showToast("添加好友失败," + ResponseParser.parseMsg(response));
                    Log.e("添加好友失败", ResponseParser.parseMsg(response));
                }
            }
        });
    }

    @Event(value = R.id.btn_addfriend)
    private void addfriend(View view) {
        // A null item from the dialog means no group was picked, and no request is sent.
        new SysGroupDialog(this, 2, new SysGroupDialog.OnSysGroupListener() {
            @Override
            public void onResult(GroupSendMessage item) {
                if (item != null) {
                    addFriend(sysUserId, item.getGroupId());
                }
            }
        }).setCaption("选择分组").show();

    }

    @Event(value = R.id.chat)
    private void chat(View view) {
        // linkInfo is needed here because the chat caption is the patient's user name.
        if (linkInfo != null) {
            Intent intent = new Intent(PatientDetail2Activity.this, ChatActivity.class);
            putIntExtra(intent, "ObjectSysUserId", sysUserId);
            putIntExtra(intent, "MESSAGE_SENDERTYPE", 2);
            putCaptionExtra(intent, linkInfo.getUserName());
            startActivity(intent);

        }
    }

    @Event(value = R.id.info)
    private void info(View view) {
        if (linkInfo != null) {
            Intent intent = new Intent(this, AskInfoUserActivity.class);
            // The info screen is keyed by memberId, not by sysUserId.
            putIntExtra(intent, "SHOWUSER_TYPE_ID", memberId);
            putIntExtra(intent, "SHOWUSER_TYPE", 1);
            startActivity(intent);
        }
    }


    @Event(value = R.id.huizhen)
    private void huizhen(View view) {
        // Without linkInfo or a positive memberId, ReferralMainActivity opens directly with no
        // patient data attached.
        if (linkInfo != null && memberId > 0) {
            showProgress("获取数据");
            HttpApi.fetchPatientByType(memberId, 1, new UploadCallback<String>() {
                @Override
                public void onError(String error) {
                    // The error path still opens ReferralMainActivity, just without
                    // REF_SYSUSER_INFO.
                    runAfterDelay(new Callbacks.Trigger() {
                        @Override
                        public void handler() {
                            showToast("获取患者信息失败");
                            Intent intent = new Intent(PatientDetail2Activity.this, ReferralMainActivity.class);
                            startActivity(intent);
                        }
                    });

                }

                @Override
                public void onFinished() {

                }

                @Override
                public void onSuccess(String response) {
                    runAfterDelay(new Callbacks.Trigger() {
                        @Override
                        public void handler() {

                            if (ResponseParser.isSucceed(response)) {
                                try {
                                    FamilyMember memberOutside = ResponseParser.parseFamilyMember(response);
                                    if (memberOutside != null) {
                                        // Four fields are copied across: birthday, MemName as
                                        // name, MemCard as ID card, and MemSex as sex; the
                                        // ReferralPatient goes in the intent as a serializable
                                        // extra.
                                        ReferralPatient member = new ReferralPatient();
                                        member.setBirthday(memberOutside.getBirthday());
                                        member.setName(memberOutside.getMemName());
                                        member.setIdCard(memberOutside.getMemCard());
                                        member.setSex(memberOutside.getMemSex());
                                        Intent intent = new Intent(PatientDetail2Activity.this, ReferralMainActivity.class);
                                        putSerializableExtra(intent, "REF_SYSUSER_INFO", member);
                                        startActivity(intent);
                                    } else {
                                        showToast("获取患者信息失败");
                                        startActivity(new Intent(PatientDetail2Activity.this, ReferralMainActivity.class));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                showToast("获取患者信息失败");
                                Intent intent = new Intent(PatientDetail2Activity.this, ReferralMainActivity.class);
                                startActivity(intent);
                            }
                        }
                    });

                }
            });

        } else {

            Intent intent = new Intent(this, ReferralMainActivity.class);
            startActivity(intent);

        }

    }

    @Event(value = R.id.zhuanzhen)
    private void zhuanzhen(View view) {
        // This action only shows a toast and starts nothing.
        showToast("暂未开放");
    }


    @Event(value = R.id.onSubDetail)
    private void onSubDetail(View view) {
        startActivity(new Intent(this, SubDetailActivity.class));
    }

    @Event(value = R.id.group)
    private void group(View view) {
        if (linkInfo != null) {
            Intent intent = new Intent(this, RemoveGroupActivity.class);
            putIntExtra(intent, "GROUP_TYPE", 2);
            // Request code 0 here is the one onActivityResult checks before it refreshes the
            // friendship state.
            putIntExtra(intent, "GROUP_GROUPID", linkInfo.getGroupId());//组别ID
            putIntExtra(intent, "GROUP_USERID", linkInfo.getUserId());
            startActivityForResult(intent, 0);
        }
    }

    @Event(value = R.id.emr)
    private void emr(View view) {
        // Unlike most actions, this one does not need linkInfo, so it can send a memberId that is
        // still zero or less.
        Intent intent = new Intent(this, PatientEmrRecordActivity.class);
        putIntExtra(intent, "MemberID", memberId);
        putStringExtra(intent, "Caption", "病历档案");
        startActivity(intent);
    }

    @Event(value = R.id.remark)
    private void remark(View view) {
        if (linkInfo != null) {
            String title = "修改" + "" + linkInfo.getUserName() + "的备注信息";//标题
            String info = "";//默认填写的内容
            // The dialog input is prefilled with the current remark when it is non-empty;
            // otherwise it starts blank.
            if (linkInfo.getUserRemark() != null && !TextUtils.isEmpty(linkInfo.getUserRemark())) {
                info = linkInfo.getUserRemark();
            }
            new PromptDialog(PatientDetail2Activity.this, new PromptDialog.PromptListener() {
                @Override
                public void onPositive(final String val) {
                    hideKeyboard();
                    // Empty input, or input equal to the current remark, sends nothing; for
                    // example, retyping the same remark makes no request.
                    if (TextUtils.isEmpty(val) || val.equals(linkInfo.getUserRemark())) {

                    } else {
                        // The remark is updated by the link's id, not by the user or member id.
                        HttpApi.modifyRemark(linkInfo.getLinkId(), val, new UploadCallback<String>() {
                            @Override
                            public void onError(String error) {
                                showToast("修改备注失败");
                            }

                            @Override
                            public void onSuccess(String response) {
                                // On success only the local copy and the remark row are updated;
                                // there is no refetch, and any reply other than "true" counts as a
                                // failure.
                                boolean isSucceed = Boolean.valueOf(ResponseParser.parseData(response));
                                showToast(isSucceed ? "修改备注成功" : "修改备注失败");
                                if (isSucceed) {
                                    linkInfo.setUserRemark(val);
                                    remarkItem.setTips(val);
                                }
                            }
                        });
                    }

                }

                @Override
                public void onNegative() {
                }
            }).setTitleText("修改备注").setMessageHtml(title).setInputText(info).show();
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with request code 0, from the group screen, triggers a refresh; a
        // cancelled result changes nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                checkFriendship();
            }
        }
    }

    @Override
    public void initViews() {
        captionView.setText("患者信息");
        sysUserId = getIntExtra("ObjectSysUserId");
        memberId = getIntExtra("MemberID");
        // Both ids must be read before resolveMemberId, which decides from memberId whether a
        // lookup is needed.
        resolveMemberId();
    }


}
