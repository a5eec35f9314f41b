/*
 * Shows one referral request passed in by the launching screen as a serialized "Bean" extra, and
 * lets the doctor accept it or call the other doctor. initViews decides which controls appear from
 * two intent flags. A completed request hides the accept button and shows the chat bar, while an
 * open one shows the accept button only when the current doctor did not file it. The patient's
 * name and sex are fetched from the server; the other fields come straight from the Referral. Both
 * call buttons first look up the other doctor's user id and photo through fetchCalleeDoctor, then
 * open the matching call screen.
 */
package com.dratarex.app.modules.personal.zhuanzhen_huizhen;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.model.Doctor;
import com.dratarex.app.model.FamilyMember;
import com.dratarex.app.model.Referral;
import com.dratarex.app.modules.call.AudioChatActivity;
import com.dratarex.app.modules.call.VideoChatActivity;
import com.dratarex.app.modules.patient.emr.PatientEmrRecordActivity;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.dialog.AlertDialog2;
import com.dratarex.components.util.DateTime;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_zhuanzhen_patient_detail)
public class ZhuanZhenReceiveDetailActivity extends BaseActivity {
    @ViewInject(R.id.tv_caption)
    private TextView caption;

    @ViewInject(R.id.btn_receive)
    private Button btn_receive;

    @ViewInject(R.id.patients_name)
    private TextView patients_name;

    @ViewInject(R.id.patients_sex)
    private TextView patients_sex;

    @ViewInject(R.id.hosp_name)
    private TextView hosp_name;

    @ViewInject(R.id.dept_name)
    private TextView dept_name;

    @ViewInject(R.id.hospital_number)
    private TextView hospital_number;

    @ViewInject(R.id.inHospital)
    private TextView inHospital;

    @ViewInject(R.id.diagnosis)
    private TextView diagnosis;

    @ViewInject(R.id.apply_doctor)
    private TextView apply_doctor;

    @ViewInject(R.id.special_case)
    private TextView special_case;

    @ViewInject(R.id.see)
    private LinearLayout see;

    @ViewInject(R.id.ll_chat)
    private View ll_chat;

    /**
     * Passed in by the launching screen; when it is null the fields stay blank and the call
     * buttons return without doing anything.
     */
    private Referral request;

    /**
     * True when the current doctor filed this request; it decides both whether accepting is
     * offered and which side of the request is the call partner.
     */
    private boolean isOwnRequest;

    // 该申请是否已完成
    private boolean completed;

    @Event(R.id.see)
    private void see(View view) {
        Intent intent = new Intent(this, PatientEmrRecordActivity.class);
        // The record screen opens for the request's patient; this entry is only visible when the
        // request's authorization flag is nonzero.
        putIntExtra(intent, "MemberID", request.getMedId());
        putStringExtra(intent, "Caption", "病历档案");
        startActivity(intent);
    }

    @Event(R.id.btn_receive)
    private void receive(View view) {
        agreeRequest();
    }

    private void agreeRequest() {
        showLoading();
        HttpApi.agreeCliRequest(request.getReqId(), new UploadCallback<String>() {
            @Override
            public void onSuccess(String body) {
                // On a server-confirmed accept the screen closes with RESULT_OK for its caller. A
                // failure reported by the server shows the returned message, rendered as HTML, in
                // a dialog whose button only dismisses it.
                if (ResponseParser.isSucceed(body)) {
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    close();
                } else {
                    new AlertDialog2(ZhuanZhenReceiveDetailActivity.this, new AlertDialog2.PositiveListener() {
                        @Override
                        public void onPositive() {

                        }
                    }).setTitleText(getStringRes(R.string.hz_agree_failed))
                        .setMessageHtml(ResponseParser.parseMsg(body))
                        .show();
                }
            }

            @Override
            public void onError(String body) {
                showToast(getStringRes(R.string.hz_agree_failed));
            }

            @Override
            public void onFinished() {
                dismissLoadingDelayed();
            }
        });
    }

    //获取患者信息
    private void loadPatient() {
        showLoading();
        HttpApi.fetchPatientByType(request.getMedId(), 1, new UploadCallback<String>() {

            @Override
            public void onSuccess(String body) {
                if (ResponseParser.isSucceed(body)) {
                    try {
                        FamilyMember member = ResponseParser.parseFamilyMember(body);
                        if (member != null) {
                            patients_name.setText(member.getMemName());//姓名
                            // Sex code 0 maps to the male label and any other code to the female
                            // label; parse exceptions are printed and ignored.
                            patients_sex.setText(member.getMemSex() == 0 ? "男" : "女");//性别
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showToast("获取患者信息失败");
                }
            }

            @Override
            public void onError(String body) {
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
        caption.setText(getString(R.string.zhuanzhen_patient1));
        request = (Referral) getSerializableExtra("Bean");
        isOwnRequest = getBooleanExtra("ZZ_HZ_ISOWN_REQUEST", false);

        completed = getBooleanExtra("ZZ_HZ_COMPLETED", false);


        // Completion takes priority over ownership: once the request is completed, neither side
        // gets the accept button, and only then does the chat bar appear.
        boolean isVisitor = completed;
        if (isVisitor) {
            btn_receive.setVisibility(View.GONE);
            ll_chat.setVisibility(View.VISIBLE);
        } else {
            // For an open request, only the receiving doctor may accept, so the button is hidden
            // from the requester.
            boolean isApplyer = isOwnRequest;
            if (isApplyer) {
                btn_receive.setVisibility(View.GONE);
            } else {
                btn_receive.setVisibility(View.VISIBLE);
            }
            ll_chat.setVisibility(View.GONE);
        }

        if (request != null) {
            // The patient lookup needs the request's patient id, so it only starts when a request
            // was passed.
            loadPatient();
            hosp_name.setText(request.getReqHospName());
            dept_name.setText(request.getReqDeptName());
            apply_doctor.setText(request.getReqDoctName());
            hospital_number.setText(request.getInpatientNo());
            diagnosis.setText(request.getIcdName());
            // The stored admission date is shown in its date-only form.
            inHospital.setText(DateTime.toDateOnly(request.getInDate()));
            // An empty special-case text shows a fixed placeholder instead of a blank.
            special_case.setText(TextUtils.isEmpty(request.getReqContent()) ? "暂无" : request.getReqContent());

            // Any nonzero authorization flag, as set by the submitting screen's checkbox, shows
            // the medical record entry.
            boolean isAuthorize = request.getReqAuthorize() == 0 ? false : true;
            if (isAuthorize) {
                see.setVisibility(View.VISIBLE);
            } else {
                see.setVisibility(View.GONE);
            }
        }
    }


    @Event(R.id.btn_video)
    private void videoChat(View view) {
        if (request == null) {
            return;
        }

        fetchCalleeDoctor(new ChatReadyListener() {
            @Override
            public void onResult(int userId, String photoUrl) {
                String num = "YOUR_BASECALL_ID";
                // The channel id is the current time in milliseconds, so each call attempt gets a
                // new value.
                String channelId = String.valueOf(System.currentTimeMillis());
                Intent intent = new Intent(ZhuanZhenReceiveDetailActivity.this, VideoChatActivity.class);

                Bundle bundle = new Bundle();
                bundle.putString("KEY_BASECALL_ID", num);
                bundle.putString("KEY_NEEDSHOWUSER_IMAGE", photoUrl);
                // The name shown is the other party's: the responding doctor when this doctor
                // filed the request, otherwise the requester.
                bundle.putString("KEY_NEEDSHOWUSER_NAME", isOwnRequest ? request.getResDoctName() : request.getReqDoctName());
                bundle.putInt("KEY_NEEDSHOWUSER_INFOID", userId);
                // The call time limit passed is 10 * 60, that is 600.
                bundle.putInt("KEY_BASECALL_TIMELIMITS", 10 * 60);
                bundle.putBoolean("KEY_BOOLEAN_USECALLTO", true);
                intent.putExtras(bundle);
                intent.putExtra("ecHANEL", channelId);
                startActivity(intent);
            }
        });
    }

    @Event(R.id.btn_audio)
    private void audioChat(View view) {
        if (request == null) {
            return;
        }
        fetchCalleeDoctor(new ChatReadyListener() {
            @Override
            public void onResult(int userId, String photoUrl) {
                String num = "YOUR_BASECALL_ID";
                String channelId = String.valueOf(System.currentTimeMillis());
                Intent intent = new Intent(ZhuanZhenReceiveDetailActivity.this, AudioChatActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("KEY_BASECALL_ID", num);
                bundle.putString("KEY_NEEDSHOWUSER_IMAGE", photoUrl);
                bundle.putString("KEY_NEEDSHOWUSER_NAME", isOwnRequest ? request.getResDoctName() : request.getReqDoctName());
                bundle.putInt("KEY_NEEDSHOWUSER_INFOID", userId);
                bundle.putInt("KEY_BASECALL_TIMELIMITS", 10 * 60);
                bundle.putBoolean("KEY_BOOLEAN_USECALLTO", true);
                intent.putExtras(bundle);
                intent.putExtra("ecHANEL", channelId);
                startActivity(intent);
            }
        });
    }

    /**
     * Resolves the other doctor's system user id and photo before a call starts. The one-element
     * arrays act as mutable holders, because anonymous callbacks can only capture effectively
     * final locals; onSuccess fills them and onFinished decides. If no doctor was parsed, the id
     * stays -1, so the listener is skipped and a failure toast is shown.
     */
    private void fetchCalleeDoctor(final ChatReadyListener listener) {
        showProgress(getStringRes(R.string.chat_ing));
        final String[] url = {""};
        final int[] id = {-1};
        // The callee follows the same rule as the displayed name: the responder for the doctor's
        // own requests, the requester otherwise.
        int doctorId = isOwnRequest ? request.getResDoctId() : request.getReqDoctId();

        HttpApi.fetchHospDoctInfo(doctorId, new UploadCallback<String>() {
            @Override
            public void onError(String body) {
            }

            @Override
            public void onSuccess(String body) {
                Doctor doctor = ResponseParser.parseDoctor(body);
                if (doctor != null) {
                    url[0] = doctor.getDoctPhoto();
                    id[0] = doctor.getSysUserId();
                }
            }

            @Override
            public void onFinished() {
                dismissLoadingDelayed();

                if (id[0] > 0) {
                    if (listener != null) {
                        listener.onResult(id[0], url[0]);
                    }
                } else {
                    showToast(getStringRes(R.string.chat_create_failed));
                }
            }

        });
    }

    /**
     * Callback that fetchCalleeDoctor uses to hand the resolved user id and photo URL to the call
     * launcher.
     */
    private interface ChatReadyListener {
        void onResult(int userId, String photoUrl);
    }
}
