/*
 * Shows the messages sent to one discharged patient under their follow-up plans and lets the
 * doctor filter them by send state, resend one or open its form. initViews reads the patient and
 * visit type, fills the header, then binds the list and loads the records. loadRecords posts a
 * search built from the session's hospital, the patient and the current filter, and refills the
 * shared resultList in place. The adapter calls back through onSend and onForm; a successful send
 * reloads the list with the same filter.
 */
package com.dratarex.app.modules.followup;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dratarex.app.adapter.SendRecordAdapter;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.model.AppContext;
import com.dratarex.app.model.InpatientRecord;
import com.dratarex.app.model.PatientSendMessage;
import com.dratarex.app.model.SmsSendRecord;
import com.dratarex.app.util.AppUtil;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.RoundBorderImageView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_followup_followupplanresult)
public class FollowUpPlanDetailsResultActivity extends BaseActivity implements SendRecordAdapter.OnSendActionListener {
    @ViewInject(R.id.iv_image)
    private RoundBorderImageView headImage;
    @ViewInject(R.id.iv_weixin)
    private ImageView weixinIcon;
    @ViewInject(R.id.iv_yunyi)
    private ImageView yunyiIcon;
    @ViewInject(R.id.tv_caption)
    private TextView captionView;
    @ViewInject(R.id.tv_state)
    private TextView stateView;
    @ViewInject(R.id.tv_dept)
    private TextView deptView;
    @ViewInject(R.id.tv_inhcode)
    private TextView inhCodeView;
    @ViewInject(R.id.tv_name)
    private TextView nameView;
    @ViewInject(R.id.listview_followupresult)
    private ListView resultListView;

    private SendRecordAdapter resultAdapter;

    private InpatientRecord patient;
    private int visitType;
    /**
     * Empty means all states; "0" to "3" are waiting, sent, failed and cancelled, as mapped in
     * choiceState, and the value is sent as the search's send state.
     */
    private String selectedState = "";

    /**
     * Shared with the adapter; it is cleared and refilled rather than replaced, so the adapter
     * keeps seeing the same list.
     */
    private List<PatientSendMessage> resultList = new ArrayList<>();

    /**
     * The adapter must exist before loadRecords, because the load callback notifies it.
     */
    private void bindAdapter() {
        resultAdapter = new SendRecordAdapter(this, resultList, this);
        resultListView.setAdapter(resultAdapter);
        loadRecords(selectedState);
    }

    private void showPatientHeader() {
        if (patient == null) {
            showToast("没有找到相关患者信息！");
            finish();
            return;
        }

        x.image().bind(headImage, patient.getHeadUrl(), AppUtil.getNoUserImageOptions());
        yunyiIcon.setBackgroundResource(patient.getUserId() != 0 ? R.mipmap.icon_yunyi_enable : R.mipmap.icon_yunyi_disable);
        stateView.setText(visitType == 0 ? this.getResources().getString(R.string.t_followup_unfinish) : this.getResources().getString(R.string.t_followup_finished));
        weixinIcon.setBackgroundResource(patient.getWeChatSign().equals("1") ? R.mipmap.icon_weixin_enable : R.mipmap.icon_weixin_disable);
        nameView.setText(patient.getMedName());
        deptView.setText(patient.getDeptName());
        inhCodeView.setText("住院号:" + patient.getInhCode());
    }

    /**
     * 发送
     */
    private void sendResult(int hospId, int id) {
        // On success the list is reloaded with the current filter so the sent record shows its new
        // state; the server message is shown either way.
        HttpApi.sendPatientPlanMessage(hospId, id, new UploadCallback<String>() {
            @Override
            public void onError(String ex) {
                showToast("发送失败");
            }
            @Override
            public void onSuccess(String result) {
                boolean succeeded = ResponseParser.isSucceed(result);
                String msg = ResponseParser.parseMsg(result);
                if (succeeded) {
                    loadRecords(selectedState);
                }
                showToast(msg);
            }
        });
    }

    @Event({R.id.rb_all, R.id.rb_waitsend, R.id.rb_sended, R.id.rb_sendfailed, R.id.rb_cancelsend})
    private void choiceState(View view) {
        // Exactly one button id matches; an id outside these five would reload with the previous
        // filter.
        if (view.getId() == R.id.rb_all) {
            selectedState = "";
        }
        if (view.getId() == R.id.rb_waitsend) {
            selectedState = "0";
        }
        if (view.getId() == R.id.rb_sended) {
            selectedState = "1";
        }
        if (view.getId() == R.id.rb_sendfailed) {
            selectedState = "2";
        }
        if (view.getId() == R.id.rb_cancelsend) {
            selectedState = "3";
        }

        loadRecords(selectedState);
    }


    private void loadRecords(String sendState) {
        // Without a session or patient nothing is requested and the list keeps its contents.
        if (AppContext.getDoctorSession() == null || patient == null) {
            return;
        }
        SmsSendRecord searchRecord = new SmsSendRecord();
        searchRecord.setHospId(AppContext.getDoctorSession().getHospId());
        searchRecord.setPatientId(patient.getInfoId());
        // Type is always 0, and visit type is the value passed in by the caller.
        searchRecord.setType(0);
        searchRecord.setSmsSendState(sendState);
        searchRecord.setVisitType(visitType);

        HttpApi.fetchPatientFollowupPlanDetails(searchRecord, new UploadCallback<String>() {
            @Override
            public void onError(String ex) {
                showToast("获取随访计划明细失败！");
            }

            @Override
            public void onSuccess(String result) {
                List<PatientSendMessage> records = ResponseParser.parsePatientSendMessages(result);
                // A null parse leaves the previous records on screen.
                if (records != null) {
                    resultList.clear();
                    resultList.addAll(records);
                    resultAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onForm(int position, Object obj) {
        openForm(position, (PatientSendMessage) obj);
    }

    /**
     * 打开随访表单
     */
    public void openForm(int position, PatientSendMessage bean) {
        // A null item is ignored; the key used below is the one FollowupFormActivity reads.
        if (bean != null) {
            Intent intent = new Intent(this, FollowupFormActivity.class);
            putSerializableExtra(intent, "FOLLOWUP_DETAILRESULT", bean);
            startActivity(intent);
        }
    }

    @Override
    public void onSend(int position, Object obj) {
        sendRecord(position, (PatientSendMessage) obj);
    }

    public void sendRecord(int position, PatientSendMessage ps) {
        // With no session the send is skipped without any message.
        if (AppContext.getDoctorSession() != null) {
            sendResult(AppContext.getDoctorSession().getHospId(), ps.getPatientPDetailId());
        }
    }

    @Override
    public void initViews() {
        captionView.setText("查看随访");
        patient = (InpatientRecord) getSerializableExtra("FOLLOWUP_BEAN");
        visitType = getIntExtra("FOLLOWUP_STATE");
        // If showPatientHeader finishes for a missing patient, bindAdapter still sets the
        // adapter, but loadRecords returns early.
        showPatientHeader();
        bindAdapter();
    }
}
