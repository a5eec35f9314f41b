/*
 * Builds and submits a referral or consultation request for one patient, with the type taken from
 * the launching intent (0 shows the referral caption, any other value the consultation caption).
 * initViews creates the shared Referral object, loads the patient's name and sex, and fills the
 * requesting doctor's hospital and department from the doctor session. Click handlers and
 * onActivityResult then copy each user choice into both a label and that Referral. The target
 * hospital, department and doctor are kept as ids that stay 0 until picked, and they must be
 * chosen in that order. submit checks every required field, adds the requester ids and posts the
 * request.
 */
package com.dratarex.app.modules.personal.zhuanzhen_huizhen;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.dialog.HospitalSearchDialog;
import com.dratarex.app.dialog.HospitalSelectDialog;
import com.dratarex.app.dialog.NearbyHospitalDialog;
import com.dratarex.app.model.AppContext;
import com.dratarex.app.model.Department;
import com.dratarex.app.model.Doctor;
import com.dratarex.app.model.DoctorInfo;
import com.dratarex.app.model.FamilyMember;
import com.dratarex.app.model.HospitalInfo;
import com.dratarex.app.model.Referral;
import com.dratarex.app.modules.common.ContentSetActivity;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.calendar.CalendarDate;
import com.dratarex.components.calendar.CalendarDialog;
import com.dratarex.components.layout.IconTitleLayout;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_patient_zhuanzhen)
public class PatientZhuanZhenActivity extends BaseActivity {

    @ViewInject(R.id.tv_caption)
    private TextView caption;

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

    @ViewInject(R.id.inHospital_date)
    private TextView inHospital_date;

    @ViewInject(R.id.inHospital_date_mark)
    private ImageView inHospital_date_mark;//标记未填写 选框

    @ViewInject(R.id.diagnosis)
    private TextView diagnosis;

    @ViewInject(R.id.diagnosis_mark)
    private ImageView diagnosis_mark;//标记未填写 选框

    @ViewInject(R.id.itl_hospital)
    private IconTitleLayout itl_hospital;

    @ViewInject(R.id.itl_dept)
    private IconTitleLayout itl_dept;

    @ViewInject(R.id.itl_doctor)
    private IconTitleLayout itl_doctor;

    @ViewInject(R.id.special_case)
    private TextView special_case;

    @ViewInject(R.id.check)
    private ImageView itl_check;

    /**
     * The single request object shared by every handler; handlers that write to it rely on
     * initViews having created it first.
     */
    private Referral request;

    private int requestType;  //0：转诊  1：会诊

    private int memberId;//患者ID

    /**
     * Target hospital, department and doctor ids; 0 means not chosen yet, which the picker guards
     * and submit both treat as missing.
     */
    private int hospitalId;
    private int deptId;

    private int doctorId;

    private DoctorInfo userProfile;

    @Event(R.id.itl_hospital)
    private void hosptial(View view) {
        chooseHospital();
    }

    /**
     * Picking a different hospital resets the department and doctor ids to 0 and clears the doctor
     * label, so submit demands fresh picks; choosing the same hospital again changes nothing.
     */
    private void chooseHospital() {
        new NearbyHospitalDialog(0.0, 0.0, this, new NearbyHospitalDialog.OnNearbyHospitalListener() {
            @Override
            public void onLocation(Handler handler) {
            }

            @Override
            public void onResult(HospitalInfo hospitalInfo) {
                int index = hospitalInfo.getHospId();
                if (index != hospitalId) {
                    hospitalId = index;
                    itl_hospital.setTips(hospitalInfo.getHospName());
                    deptId = 0;
                    doctorId = 0;
                    itl_doctor.setTips("");
                }
            }
        }).setCaption("选择医院").show();
    }

    @Event(R.id.itl_dept)
    private void dept(View view) {
        chooseDept();
    }

    /**
     * 更新转诊科室
     */
    private void chooseDept() {
        // The department picker is opened for the chosen hospital id, so it only appears once a
        // hospital is set; otherwise a toast asks for the hospital first.
        if (hospitalId > 0) {
            new HospitalSelectDialog(hospitalId, 0, this, new HospitalSelectDialog.HospitalSelectListener() {
                @Override
                public void onLocation(Handler handler) {
                }

                @Override
                public void onResult(Department department) {
                    int index = department.getHoptDeptId();
                    // A new department resets the doctor id to 0 and clears the doctor label,
                    // since the earlier doctor was chosen under the old department.
                    if (index != deptId) {
                        deptId = department.getHoptDeptId();
                        itl_dept.setTips(department.getDeptName());
                        doctorId = 0;
                        itl_doctor.setTips("");
                    }
                }
            }).setCaption("选择科室").show();
        } else
            showToast("请先选择医院");
    }

    @Event(R.id.itl_doctor)
    private void doctor(View view) {
        chooseDoctor();
    }

    //选择医生
    private void chooseDoctor() {
        // Doctors are searched within the chosen hospital and department, so both ids must be
        // positive before the dialog opens.
        if (hospitalId > 0 && deptId > 0) {
            new HospitalSearchDialog(hospitalId, deptId, this, new HospitalSearchDialog.OnHospitalSelectListener() {
                @Override
                public void onLocation(Handler handler) {
                }

                @Override
                public void onResult(Doctor doctInfo) {
                    // A null result leaves the previous doctor choice in place.
                    if (doctInfo != null) {
                        itl_doctor.setTips(doctInfo.getDoctName());
                        doctorId = doctInfo.getDoctId();
                    }
                }
            }).setCaption("选择医生").show();
        } else
            showToast("请先选择医院和科室");
    }

    /**
     * 提交请求
     *
     * @param view
     */
    @Event(R.id.btn_submit)
    private void submit(View view) {
        // Checks run in a fixed order: inpatient number, admission date, diagnosis, then target
        // hospital, department and doctor. The first missing one shows its own toast and stops the
        // submit, so only one problem is reported per tap.
        if (TextUtils.isEmpty(request.getInpatientNo())) {
            showToast("选择住院号");
            return;
        }
        if (TextUtils.isEmpty(request.getInDate())) {
            showToast("选择住院时间");
            return;
        }
        if (TextUtils.isEmpty(request.getIcdName())) {
            showToast("选择诊断");
            return;
        }
        //目标医院
        if (hospitalId > 0) {
            request.setResHospId(hospitalId);
        } else {
            showToast("选择转入医院");
            return;
        }
        //科室
        if (deptId > 0) {
            request.setResDeptId(deptId);
        } else {
            showToast("选择转入科室");
            return;
        }
        //医生
        if (doctorId > 0) {
            request.setResDoctId(doctorId);
        } else {
            showToast("选择接受医生");
            return;
        }
        //转诊医院/医生
        request.setReqHospId(AppContext.getDoctorSession().getHospId());
        request.setReqDeptId(AppContext.getDoctorSession().getDeptId());
        request.setReqDoctId(AppContext.getDoctorSession().getDoctId());
        submitRequest();
    }

    private void submitRequest() {
        showLoading();
        // The request type is copied in only at send time, from the intent value read in
        // initViews.
        request.setReqType(requestType);
        HttpApi.applyCliRequest(request, new UploadCallback<String>() {

            @Override
            public void onError(String body) {
                showToast("提交失败");
            }

            @Override
            public void onFinished() {
                dismissLoadingDelayed();
            }

            // A delivered response can still report a server-side failure; only a body that
            // ResponseParser marks as succeeded closes the screen, otherwise the server message is
            // appended to the failure toast.
            @Override
            public void onSuccess(String body) {
                if (ResponseParser.isSucceed(body)) {
                    showToast("提交成功");
                    finish();
                } else {
                    showToast("提交失败:" + ResponseParser.parseMsg(body));
                }
            }
        });

    }

    @Event(R.id.is_authorize)
    private void authorization(View view) {
        // The check image's selected state is the toggle: each tap flips it, swaps the icon and
        // stores 1 or 0 as the authorization flag, which the receiving detail screen reads to
        // decide whether to show the medical record entry.
        if (itl_check.isSelected()) {
            itl_check.setBackgroundResource(R.mipmap.icon_item_no_check);
            itl_check.setSelected(false);
            request.setReqAuthorize(0);
        } else {
            itl_check.setBackgroundResource(R.mipmap.icon_item_check);
            itl_check.setSelected(true);
            request.setReqAuthorize(1);
        }
    }

    @Event(R.id.special_case)
    private void specialCase(View view) {
        Intent intent = new Intent(this, ContentSetActivity.class);
        // An empty special-case label is sent as the no-content string resource rather than blank
        // text; the editor's result comes back under the same key and is handled by the 101 branch
        // of onActivityResult.
        putStringExtra(intent, "KEY_CONTENTSET_CONTENT", TextUtils.isEmpty(special_case.getText().toString()) ? getResources().getString(R.string.t_personal_nocontent) : special_case.getText().toString());
        putCaptionExtra(intent, getResources().getString(R.string.patient_special_case));
        startActivityForResult(intent, 101);
    }

    @Event(R.id.ll_hospital_number)
    private void hospitalNumber(View view) {
        Intent intent = new Intent(this, HospZhuyuanActivity.class);
        // The hospital id comes from the doctor session stored in initViews, so userProfile must
        // already be set when this is tapped.
        putIntExtra(intent, "HospId", userProfile.getHospId());
        putIntExtra(intent, "MemberID", memberId);
        startActivityForResult(intent, 1006);
    }

    @Event(R.id.ll_inHospital_date)
    private void inHospitalDate(View view) {
        // The calendar only opens while the date label is empty; once a date is set here or by the
        // inpatient record picker, tapping no longer changes it.
        if (TextUtils.isEmpty(inHospital_date.getText().toString())) {
            new CalendarDialog(this, new CalendarDialog.OnDateSelectedListener() {
                @Override
                public void onGetDate(CalendarDate calendarDate) {
                    // The year, month and day are joined with hyphens, with no padding added here,
                    // and the same string goes into both the label and the request.
                    String date = calendarDate.getYear() + "-" + calendarDate.getMonth() + "-" + calendarDate.getDay();
                    inHospital_date.setText(date);
                    request.setInDate(date);
                }
            }).setBirthdayMode(true).setCaption("选择入院时间").show();
        }
    }

    @Event(R.id.ll_diagnosis)
    private void diagnosis(View view) {
        // As with the admission date, the diagnosis picker only opens while no diagnosis is shown.
        if (TextUtils.isEmpty(diagnosis.getText().toString())) {
            startActivityForResult(new Intent(this, ZhuyuanDiagnosis.class), 1007);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 101 is the special-case editor; a null or empty result clears the label,
        // while the raw value is stored in the request as returned.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            String content = data.getStringExtra("KEY_CONTENTSET_CONTENT");
            special_case.setText(TextUtils.isEmpty(content) ? "" : content);
            request.setReqContent(content);
        }
        // Request code 1006 is the inpatient record picker and fills the number, admission date
        // and diagnosis together. The marks become visible for whichever of the date and the
        // diagnosis came back empty, showing what still has to be picked by hand.
        if (requestCode == 1006 && resultCode == RESULT_OK) {
            String inNo = data.getStringExtra("KEY_INHOSPITAL_NO");
            String inDate = data.getStringExtra("KEY_INHOSPITAL_DATE");
            String diary = data.getStringExtra("KEY_INHOSPITAL_DIAGNOSIS");
            hospital_number.setText(inNo);
            inHospital_date.setText(inDate);
            diagnosis.setText(diary);
            request.setInpatientNo(inNo);
            request.setInDate(inDate);
            request.setIcdName(diary);
            if (TextUtils.isEmpty(diary)) {
                diagnosis_mark.setVisibility(View.VISIBLE);
            } else
                diagnosis_mark.setVisibility(View.GONE);
            if (TextUtils.isEmpty(inDate)) {
                inHospital_date_mark.setVisibility(View.VISIBLE);
            } else
                inHospital_date_mark.setVisibility(View.GONE);
        }
        // Request code 1007 is the diagnosis picker and replaces only the diagnosis.
        if (requestCode == 1007 && resultCode == RESULT_OK) {
            String diary = data.getStringExtra("KEY_INHOSPITAL_DIAGNOSIS");
            diagnosis.setText(diary);
            request.setIcdName(diary);
        }
    }

    //获取患者信息
    private void loadPatient() {
        // A member id of 0 or less skips the fetch and only shows the failure toast.
        if (memberId > 0) {
            showLoading();
            HttpApi.fetchPatientByType(memberId, 1, new UploadCallback<String>() {

                @Override
                public void onSuccess(String body) {
                    if (ResponseParser.isSucceed(body)) {
                        try {
                            // Parse errors are caught and printed, leaving the name and sex labels
                            // as they were.
                            FamilyMember member = ResponseParser.parseFamilyMember(body);
                            if (member != null) {
                                patients_name.setText(member.getMemName());//姓名
                                // Sex code 0 shows the male label, and every other value shows the
                                // female label.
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
        } else {
            showToast("获取患者信息失败");
        }
    }

    @Override
    public void initViews() {
        requestType = getIntExtra("ZZ_HZ_REQTYPE");
        caption.setText(requestType == 0 ? getString(R.string.t_patient_zhuanzhen) : getStringRes(R.string.t_patient_huizhen));
        // The Referral must exist before the member id and the later handlers write into it.
        request = new Referral();

        // The patient id is kept both in the request and in memberId, which loadPatient and the
        // inpatient record picker use.
        memberId = getIntExtra("memId");
        request.setMedId(memberId);

        userProfile = AppContext.getDoctorSession();
        // Empty hospital or department names from the session are shown as empty labels.
        hosp_name.setText(TextUtils.isEmpty(userProfile.getHospName()) ? "" : userProfile.getHospName());
        dept_name.setText(TextUtils.isEmpty(userProfile.getDeptName()) ? "" : userProfile.getDeptName());
        loadPatient();
    }
}
