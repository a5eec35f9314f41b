/*
 * Shows one consultation request, passed in as a Referral under "Bean". It lets the doctor accept
 * the request or, once it is completed, call the other doctor. initViews chooses which controls to
 * show from two boolean extras, fills the text fields from the bean and starts loadPatient to get
 * name and sex. Accepting posts agreeCliRequest and closes with RESULT_OK on success. The video
 * and audio buttons first get the other doctor's user id and photo through fetchCalleeDoctor, then
 * start the matching call screen. detailBean is set once in initViews and read by every later
 * handler.
 */
package com.dratarex.app.modules.personal.zhuanzhen_huizhen;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.model.Doctor;
import com.dratarex.app.model.FamilyMember;
import com.dratarex.app.model.Referral;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.modules.call.AudioChatActivity;
import com.dratarex.app.modules.call.VideoChatActivity;
import com.dratarex.app.modules.patient.emr.PatientEmrRecordActivity;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.dialog.AlertDialog2;
import com.dratarex.components.util.DateTime;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_huizhen_patient_detail)
public class HuiZhenReceiveDetailActivity extends BaseActivity {
    @ViewInject(R.id.tv_caption)
    private TextView captionView;

    @ViewInject(R.id.patients_name)
    private TextView patientNameView;
    @ViewInject(R.id.patients_sex)
    private TextView patientSexView;

    @ViewInject(R.id.hosp_name)
    private TextView hospNameView;
    @ViewInject(R.id.dept_name)
    private TextView deptNameView;
    @ViewInject(R.id.hospital_number)
    private TextView hospitalNumberView;
    @ViewInject(R.id.inHospital)
    private TextView inHospitalView;
    @ViewInject(R.id.diagnosis)
    private TextView diagnosisView;
    @ViewInject(R.id.apply_doctor)
    private TextView applyDoctorView;
    @ViewInject(R.id.special_case)
    private TextView specialCaseView;

    @ViewInject(R.id.see)
    private LinearLayout seeLayout;

    @ViewInject(R.id.ll_chat)
    private View chatLayout;
    /**
     * Null when the "Bean" extra is absent. initViews then skips filling the fields and both call
     * handlers return early; receive and see assume it is set.
     */
    private Referral detailBean;
    @ViewInject(R.id.btn_receive)
    private Button receiveButton;

    /**
     * True when the current doctor sent the request. It hides the accept button and decides which
     * side of the referral is the call partner.
     */
    private boolean isOwnRequest;
    private boolean isCompleted;

    /**
     * Accepts the request by its reqId. If the response parses as a failure, a dialog shows the
     * server message as HTML and the screen stays open; a network error only shows a toast.
     * onFinished hides the loading indicator after either path.
     */
    private void agreeRequest() {
        showLoading();

        HttpApi.agreeCliRequest(detailBean.getReqId(), new UploadCallback<String>() {
            @Override
            public void onSuccess(String data) {
                if (ResponseParser.isSucceed(data)) {
                    Intent result = new Intent();
                    setResult(RESULT_OK, result);
                    close();
                } else {
                    new AlertDialog2(HuiZhenReceiveDetailActivity.this, new AlertDialog2.PositiveListener() {
                        @Override
                        public void onPositive() {
                        }
                    }).setTitleText(getStringRes(R.string.hz_agree_failed))
                            .setMessageHtml(ResponseParser.parseMsg(data))
                            .show();
                }
            }

            @Override
            public void onError(String msg) {
                showToast(getStringRes(R.string.hz_agree_failed));
            }

            @Override
            public void onFinished() {
                dismissLoadingDelayed();
            }
        });

    }

    /**
     * Receives the callee's system user id and photo once fetchCalleeDoctor has them.
     */
    private interface ChatCallback {
        void onResult(int id, String img);
    }

    /**
     * Fetches the family member for the referral's medId with type 1 and shows name and sex: sex 0
     * shows "男" and any other value shows "女". A parse exception is printed and leaves both fields
     * unchanged.
     */
    private void loadPatient() {
        showLoading();
        HttpApi.fetchPatientByType(detailBean.getMedId(), 1, new UploadCallback<String>() {
            @Override
            public void onSuccess(String data) {
                if (ResponseParser.isSucceed(data)) {
                    try {
                        FamilyMember fm = ResponseParser.parseFamilyMember(data);
                        if (fm != null) {
                            patientNameView.setText(fm.getMemName());
                            patientSexView.setText(fm.getMemSex() == 0 ? "男" : "女");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showToast("获取患者信息失败");
                }
            }

            @Override
            public void onError(String msg) {
                showToast("获取患者信息失败");
            }

            @Override
            public void onFinished() {
                dismissLoadingDelayed();
            }
        });
    }

    @Override
    public void initViews() {
        captionView.setText(getString(R.string.zhuanzhen_patient1));

        detailBean = (Referral) getSerializableExtra("Bean");
        isOwnRequest = getBooleanExtra("ZZ_HZ_ISOWN_REQUEST", false);
        isCompleted = getBooleanExtra("ZZ_HZ_COMPLETED", false);
        // Three outcomes. A completed request hides accept and shows the chat controls. An open
        // request always hides chat, and shows accept only when someone else sent the request.
        if (isCompleted) {
            receiveButton.setVisibility(View.GONE);
            chatLayout.setVisibility(View.VISIBLE);
        } else {
            if (isOwnRequest)
            // 自己发的请求，是不能响应的
                receiveButton.setVisibility(View.GONE);
            else
                receiveButton.setVisibility(View.VISIBLE);
            chatLayout.setVisibility(View.GONE);
        }

        if (detailBean != null) {
            loadPatient();
            hospNameView.setText(detailBean.getReqHospName());
            deptNameView.setText(detailBean.getReqDeptName());
            applyDoctorView.setText(detailBean.getReqDoctName());
            hospitalNumberView.setText(detailBean.getInpatientNo());
            diagnosisView.setText(detailBean.getIcdName());
            inHospitalView.setText(DateTime.toDateOnly(detailBean.getInDate()));
            specialCaseView.setText(TextUtils.isEmpty(detailBean.getReqContent()) ? "暂无" : detailBean.getReqContent());

            // The record button is shown only when reqAuthorize is non-zero.
            if (detailBean.getReqAuthorize() == 0) {
                seeLayout.setVisibility(View.GONE);
            } else {
                seeLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * The callee is the responding doctor when this doctor sent the request, and the requesting
     * doctor otherwise. Results go into one-element arrays because the anonymous callback can only
     * capture final locals. The check sits in onFinished so it covers success, parse failure and
     * network error alike. userid stays -1 unless a doctor was parsed, so any failure, or a parsed
     * id of 0 or below, shows a toast and skips the callback.
     */
    private void fetchCalleeDoctor(final ChatCallback callback) {
        showProgress(getStringRes(R.string.chat_ing));
        final String[] photo = {""};
        final int[] userid = {-1};
        final int id = isOwnRequest ? detailBean.getResDoctId() : detailBean.getReqDoctId();
        HttpApi.fetchHospDoctInfo(id, new UploadCallback<String>() {
            @Override
            public void onSuccess(String data) {
                Doctor doctor = ResponseParser.parseDoctor(data);
                if (doctor != null) {
                    photo[0] = doctor.getDoctPhoto();
                    userid[0] = doctor.getSysUserId();
                }
            }

            @Override
            public void onError(String msg) {

            }

            @Override
            public void onFinished() {
                dismissLoadingDelayed();
                if (userid[0] <= 0) {
                    showToast(getStringRes(R.string.chat_create_failed));
                    return;
                }
                if (callback != null)
                    callback.onResult(userid[0], photo[0]);
            }
        });
    }

    @Event(R.id.btn_receive)
    private void receive(View view) {
        agreeRequest();
    }

    @Event(R.id.see)
    private void see(View view) {
        Intent toPatientInfo = new Intent(this, PatientEmrRecordActivity.class);
        putIntExtra(toPatientInfo, "MemberID", detailBean.getMedId());
        putStringExtra(toPatientInfo, "Caption", "病历档案");
        startActivity(toPatientInfo);
    }

    @Event(R.id.btn_video)
    private void videoChat(View view) {
        if (detailBean == null)
            return;

        fetchCalleeDoctor(new ChatCallback() {
            @Override
            public void onResult(int id, String photo) {
                // The channel value is the current epoch milliseconds as text, so each call start
                // normally gets a new value under "ecHANEL".
                String ecHANEL = String.valueOf(System.currentTimeMillis());
                Intent intent = new Intent(HuiZhenReceiveDetailActivity.this, VideoChatActivity.class);
                Bundle extras = new Bundle();
                extras.putString("KEY_BASECALL_ID", "500d9dd7ee834ee5acf3f3babe182422");
                extras.putString("KEY_NEEDSHOWUSER_IMAGE", photo);
                // The display name follows the same side choice as fetchCalleeDoctor. The
                // time-limit extra is 60 * 10 = 600, and the call-to flag is set to true.
                extras.putString("KEY_NEEDSHOWUSER_NAME", isOwnRequest ? detailBean.getResDoctName() : detailBean.getReqDoctName());
                extras.putInt("KEY_NEEDSHOWUSER_INFOID", id);
                extras.putInt("KEY_BASECALL_TIMELIMITS", 60 * 10);
                extras.putBoolean("KEY_BOOLEAN_USECALLTO", true);
                intent.putExtras(extras);
                intent.putExtra("ecHANEL", ecHANEL);
                startActivity(intent);
            }
        });

    }

    @Event(R.id.audioChat)
    private void audioChat(View view) {
        if (detailBean == null)
            return;

        // Same flow and extras as videoChat; only the target is AudioChatActivity.
        fetchCalleeDoctor(new ChatCallback() {
            @Override
            public void onResult(int id, String photo) {
                String ecHANEL = String.valueOf(System.currentTimeMillis());
                Intent intent = new Intent(HuiZhenReceiveDetailActivity.this, AudioChatActivity.class);
                Bundle b = new Bundle();
                b.putString("KEY_BASECALL_ID", "500d9dd7ee834ee5acf3f3babe182422");
                b.putString("KEY_NEEDSHOWUSER_IMAGE", photo);
                b.putString("KEY_NEEDSHOWUSER_NAME", isOwnRequest ? detailBean.getResDoctName() : detailBean.getReqDoctName());
                b.putInt("KEY_NEEDSHOWUSER_INFOID", id);
                b.putInt("KEY_BASECALL_TIMELIMITS", 60 * 10);
                b.putBoolean("KEY_BOOLEAN_USECALLTO", true);
                intent.putExtras(b);
                intent.putExtra("ecHANEL", ecHANEL);
                startActivity(intent);
            }
        });

    }

}
