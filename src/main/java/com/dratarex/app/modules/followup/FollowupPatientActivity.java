/*
 * Shows one discharged patient's follow-up card and routes the doctor to the next step. initViews
 * reads the patient record and follow-up state from the launching intent. showPatient renders both
 * into the injected views, choosing icon images, button visibility and the bottom-bar label from
 * them. The bottom bar opens AddFollowupActivity for a result while the state is 0, or
 * FollowUpPlanDetailsResultActivity when it is 1. A RESULT_OK reply to request code 2 updates the
 * state and redraws. Adding a friend goes through a group dialog and a server call, then marks the
 * record bound and redraws.
 */
package com.dratarex.app.modules.followup;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.dialog.SysGroupDialog;
import com.dratarex.app.model.GroupSendMessage;
import com.dratarex.app.model.InpatientRecord;
import com.dratarex.app.modules.common.ChatActivity;
import com.dratarex.app.modules.patient.PatientYizhuActivity;
import com.dratarex.app.util.AppUtil;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.RoundBorderImageView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_followup_followuppatient)
public class FollowupPatientActivity extends BaseActivity {
    @ViewInject(R.id.tv_caption)
    private TextView captionView;//标题
    @ViewInject(R.id.iv_image)
    private RoundBorderImageView headImage;//头像
    @ViewInject(R.id.tv_name)
    private TextView nameView;//姓名
    @ViewInject(R.id.iv_weixin)
    private ImageView weixinIcon;//微信标志
    @ViewInject(R.id.iv_yunyi)
    private ImageView yunyiIcon;//云医标志
    @ViewInject(R.id.tv_state)
    private TextView stateView;//状态
    @ViewInject(R.id.tv_followuptip)
    private TextView followupTipView;//底栏提示
    @ViewInject(R.id.tv_dept)
    private TextView deptView;//科室
    @ViewInject(R.id.tv_inhcode)
    private TextView inhCodeView;//住院号
    @ViewInject(R.id.tv_icdname)
    private TextView icdNameView;//病名
    @ViewInject(R.id.tv_meddiagnose)
    private TextView diagnoseView;//诊断
    @ViewInject(R.id.tv_otherdiagnose)
    private TextView otherDiagnoseView;//查体
    @ViewInject(R.id.tv_medtel)
    private TextView medTelView;//手机号
    @ViewInject(R.id.ll_sendmessage)
    private LinearLayout sendMessageLayout;//发消息
    @ViewInject(R.id.ll_addfriend)
    private LinearLayout addFriendLayout;//添加好友
    @ViewInject(R.id.tv_outdate)
    private TextView outDateView;//出院日期
    @ViewInject(R.id.tv_inhtimes)
    private TextView inhTimesView;//入院次数
    @ViewInject(R.id.tv_inhid)
    private TextView inhIdView;//住院ID

    /**
     * Set in initViews from the FOLLOWUP_BEAN extra. The click paths and showPatient check it for
     * null before reading it, and the add-friend success path changes its bind flag in place.
     */
    private InpatientRecord patient;
    /**
     * Only 0 and 1 lead anywhere. optFollowup opens nothing for other values, while showPatient
     * labels any non-zero value as finished; for example, 2 shows finished but the bottom bar does
     * nothing.
     */
    private int followupState;//随访状态,0未完成 1已完成

    /**
     * Sends the current state and patient to AddFollowupActivity. Request code 2 is the one
     * onActivityResult matches, so changing it on one side alone stops the state from refreshing.
     */
    private void openAddFollowup() {
        if (patient == null) {
            showToast("没有相关患者信息，请重试");
            return;
        }
        Intent intent = new Intent(this, AddFollowupActivity.class);
        putIntExtra(intent, "FOLLOWUP_STATE", followupState);
        putSerializableExtra(intent, "FOLLOWUP_BEAN", patient);
        startActivityForResult(intent, 2);
    }

    /**
     * Carries the same extras as openAddFollowup but is started without a result, so nothing
     * returned from that screen reaches onActivityResult.
     */
    private void openFollowupResult() {
        if (patient == null) {
            showToast("没有相关患者信息，请重试");
            return;
        }
        Intent intent = new Intent(this, FollowUpPlanDetailsResultActivity.class);
        putIntExtra(intent, "FOLLOWUP_STATE", followupState);
        putSerializableExtra(intent, "FOLLOWUP_BEAN", patient);
        startActivity(intent);
    }

    /**
     * Redraws the whole card from patient and followupState. It can be called again after either
     * changes, as the add-friend success path and onActivityResult do.
     */
    private void showPatient() {
        if (patient == null) return;
        x.image().bind(headImage, patient.getHeadUrl(), AppUtil.getNoUserImageOptions());
        //设置是否绑定其它标志
        if (patient.getUserId() != 0) {
            if (patient.isBind()) {
                addFriendLayout.setVisibility(View.GONE);
            } else {
                addFriendLayout.setVisibility(View.VISIBLE);
            }
            yunyiIcon.setBackgroundResource(R.mipmap.icon_yunyi_enable);
            sendMessageLayout.setVisibility(View.VISIBLE);
        } else {
            addFriendLayout.setVisibility(View.GONE);
            yunyiIcon.setBackgroundResource(R.mipmap.icon_yunyi_disable);
            sendMessageLayout.setVisibility(View.GONE);
        }
        //设置状态及底栏显示
        if (followupState == 0) {
            stateView.setText(getResources().getString(R.string.t_followup_unfinish));
            followupTipView.setText("添加随访");
        } else {
            stateView.setText(getResources().getString(R.string.t_followup_finished));
            followupTipView.setText("查看随访");
        }
        //设置微信标志
        if (patient.getWeChatSign().equals("1")) {
            weixinIcon.setBackgroundResource(R.mipmap.icon_weixin_enable);
        } else {
            weixinIcon.setBackgroundResource(R.mipmap.icon_weixin_disable);
        }
        //文字部分
        nameView.setText(patient.getMedName());
        deptView.setText(patient.getDeptName());
        inhCodeView.setText("住院号:" + patient.getInhCode());
        outDateView.setText(patient.getMedOutdate());
        inhTimesView.setText(patient.getInHospCount());
        inhIdView.setText(String.valueOf(patient.getInfoId()));
        medTelView.setText(patient.getMedTel());
        // Appending "" turns the value into a String before setText, so a null value is shown as
        // the text null.
        icdNameView.setText(patient.getMedIcdName() + "");
        diagnoseView.setText(patient.getMedDiagnose() + "");
        otherDiagnoseView.setText(patient.getMedOutCheck() + "");
    }

    /**
     * 添加好友
     */
    @Event(R.id.ll_addfriend)
    private void addFriend(View v) {
        // The chosen group's id is sent together with the patient's user id and member id. A null
        // choice, or a patient that is null by the time of the callback, ends the flow without a
        // request.
        new SysGroupDialog(this, 2, new SysGroupDialog.OnSysGroupListener() {
            @Override
            public void onResult(GroupSendMessage result) {
                if (result == null) return;
                if (patient == null) return;
                HttpApi.addSysLink(patient.getUserId(), result.getGroupId(), patient.getMemId(), new UploadCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // Success is decided from the response body, so a delivered response can
                        // still be a failure; in that case the parsed message is both shown and
                        // logged. On success only the local record's bind flag changes, and the
                        // redraw hides add-friend without reloading from the server.
                        if (ResponseParser.isSucceed(result)) {
                            showToast("添加好友成功！");
                            if (patient != null) {
                                patient.setIsBind(true);
                                showPatient();
                            }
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
        }).setCaption("选择分组").show();
    }

    /**
     * 添加随访/查看随访
     */
    @Event(R.id.tv_followup)
    private void optFollowup(View v) {
        // These are two separate checks rather than an else. A state of 0 or 1 opens exactly one
        // screen, and any other value opens none.
        if (followupState == 0) {
            openAddFollowup();
        }
        if (followupState == 1) {
            openFollowupResult();
        }
    }

    /**
     * 发消息
     */
    @Event(R.id.ll_sendmessage)
    private void sendMessage(View v) {
        if (patient != null) {
            Intent intent = new Intent(this, ChatActivity.class);
            // The chat is addressed by the patient's user id with sender type 2. The caption is
            // the user name, not the medical name shown on the card.
            putIntExtra(intent, "ObjectSysUserId", patient.getUserId());
            putIntExtra(intent, "MESSAGE_SENDERTYPE", 2);
            putCaptionExtra(intent, patient.getUserName());
            startActivity(intent);
        }
    }

    /**
     * 医嘱
     */
    @Event(R.id.rl_yizhu)
    private void yizhu(View v) {
        if (patient != null) {
            Intent intent = new Intent(this, PatientYizhuActivity.class);
            putSerializableExtra(intent, "FOLLOWUP_BEAN", patient);
            putIntExtra(intent, "FOLLOWUP_STATE", followupState);
            startActivity(intent);
        }
    }

    /**
     * Only the RESULT_OK reply to request code 2 from openAddFollowup is handled. A missing
     * FOLLOWUP_STATE extra falls back to 0, unfinished. An exception, such as one from a null data
     * intent, is caught and the card stays as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 2) {
            try {
                followupState = data.getIntExtra("FOLLOWUP_STATE", 0);
                showPatient();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 初始化函数
     */
    @Override
    public void initViews() {
        // Both extras must be read before showPatient, which draws from them.
        patient = (InpatientRecord) getSerializableExtra("FOLLOWUP_BEAN");
        followupState = getIntExtra("FOLLOWUP_STATE");
        captionView.setText(patient.getMedName());
        showPatient();
    }
}
