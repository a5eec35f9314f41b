/*
 * Adds a follow-up plan for one discharged patient. initViews reads the patient and visit type
 * from the intent extras and fills the header. The plan button opens FollowupPlanActivity for
 * result, and onActivityResult stores the chosen PlanSummary. Saving checks the patient, the plan
 * and the doctor session, builds a MedPlanPatient and posts it; on server success the screen
 * returns RESULT_OK and closes.
 */
package com.dratarex.app.modules.followup;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.model.AppContext;
import com.dratarex.app.model.InpatientRecord;
import com.dratarex.app.model.MedPlanPatient;
import com.dratarex.app.model.PlanSummary;
import com.dratarex.app.util.AppUtil;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.RoundBorderImageView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.CustomTitleView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_followup_addfollowup)
@CustomTitleView(R.layout.layout_captionview_exbtn1)
public class AddFollowupActivity extends BaseActivity {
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
    @ViewInject(R.id.btn_choicePlan)
    private Button planButton;
    @ViewInject(R.id.bt_exbutton1)
    private Button saveButton;

    private InpatientRecord patient;
    /**
     * 0 shows the unfinished label in the header; any other value shows the finished label.
     */
    private int visitType;
    /**
     * Null until a plan comes back from FollowupPlanActivity; add and showPlanDetail refuse to go
     * on while it is null.
     */
    private PlanSummary selectedPlan;

    /**
     * Finishes the screen when no patient was passed; otherwise the app icon is enabled for a
     * non-zero user id and the WeChat icon only when the sign equals "1".
     */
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

    //保存
    private void savePlan(final MedPlanPatient planPatient) {
        // Disabled while the request is in flight so repeated taps cannot post the plan twice;
        // both callbacks enable it again.
        saveButton.setEnabled(false);
        HttpApi.addFollowup(planPatient, new UploadCallback<String>() {
            @Override
            public void onError(String ex) {
                Log.e("SavePlan_Error", ex);
                showToast("保存失败！");
                saveButton.setEnabled(true);
            }

            @Override
            public void onSuccess(String result) {
                // A reply can arrive but still report failure; its message is shown and the screen
                // stays open for another try.
                if (!ResponseParser.isSucceed(result)) {
                    showToast(ResponseParser.parseMsg(result));
                }
                else
                {
                    showToast("添加随访计划成功！");
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // Returns 1 under the same key that initViews reads the visit type from, where
                    // 1 stands for the finished label.
                    bundle.putInt("FOLLOWUP_STATE", 1);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    close();
                }
                saveButton.setEnabled(true);
            }
        });
    }

    /**
     * 保存随访计划
     */
    @Event(R.id.bt_exbutton1)
    private void add(View view) {
        // Checks run in order of patient, plan, session; only a missing session closes the screen.
        if (patient == null) {
            showToast("患者信息丢失，请重试！");
            return;
        }
        if (selectedPlan == null) {
            showToast("请选择随访计划！");
            return;
        }
        if (AppContext.getDoctorSession() == null) {
            showToast("操作失败！");
            close();
            return;
        }
        MedPlanPatient planPatient = new MedPlanPatient();
        planPatient.setPlanId(selectedPlan.getPlanId());
        planPatient.setPlanName(selectedPlan.getPlanName());
        planPatient.setMedId(patient.getMedId());
        planPatient.setPatientId(patient.getInfoId());
        // Patient type and plan type are always sent as 0.
        planPatient.setPatientType(0);
        planPatient.setPlanType(0);
        planPatient.setPatientName(patient.getMedName());
        // Hospital id and doctor code come from the logged-in doctor's session, not from the
        // patient record.
        planPatient.setHospId(AppContext.getDoctorSession().getHospId());
        planPatient.setPatientTel(patient.getMedTel());
        planPatient.setDoctCode(AppContext.getDoctorSession().getHisCode());
        savePlan(planPatient);
    }

    /**
     * 查看所选计划的明细
     */
    @Event(R.id.tv_plandetail)
    private void showPlanDetail(View view) {
        if (selectedPlan == null) {
            showToast("请选择随访计划！");
            return;
        }
        Intent intent = new Intent(this, FollowupPlanDetailActivity.class);
        putIntExtra(intent, "PlanId", selectedPlan.getPlanId());
        putCaptionExtra(intent, selectedPlan.getPlanName());
        startActivity(intent);
    }

    @Event(R.id.btn_choicePlan)
    private void selectPlanItem(View view) {
        if (patient != null) {
            Intent intent = new Intent(this, FollowupPlanActivity.class);
            putIntExtra(intent, "FOLLOWUP_INFOID", patient.getInfoId());
            // Request code 1 is the only case onActivityResult handles.
            startActivityForResult(intent, 1);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or other results are ignored, so any earlier chosen plan stays.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    try {
                        // Any exception is swallowed: null data leaves the old plan, while a
                        // missing extra sets selectedPlan to null before getPlanName throws,
                        // leaving the button text unchanged.
                        selectedPlan = (PlanSummary) data.getSerializableExtra("FOLLOWUP_SELECTPLANITEM");
                        planButton.setText(selectedPlan.getPlanName());
                    } catch (Exception ex) {

                    }
                    break;
            }
        }
    }

    @Override
    public void initViews() {
        captionView.setText("添加随访");
        // Both extras must be read before showPatientHeader, which uses them.
        patient = (InpatientRecord) getSerializableExtra("FOLLOWUP_BEAN");
        visitType = getIntExtra("FOLLOWUP_STATE");
        showPatientHeader();
    }
}
