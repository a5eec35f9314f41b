/*
 * Shows the details of one clinic visit, looked up by a seeId int extra. initViews prepares the
 * two photo selectors and starts loadClinicRecord, then binds adapters to the shared medicines and
 * checks lists. When the record parses, the screen fills its header fields and starts three
 * separate requests: the first three prescriptions, lab reports and imaging reports, where both
 * report kinds are appended to checks. When the record request finishes, loadImages fetches the
 * visit photos and its own finish dismisses the loading indicator. Tapping a report routes it to
 * the lab or imaging detail screen; two clickable areas open the full prescription list or the
 * member's info screen.
 */
package com.dratarex.app.modules.patient.emr;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dratarex.app.adapter.emr.DrugAdapter;
import com.dratarex.app.adapter.emr.LabResultAdapter;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.model.MedicalRecordImage;
import com.dratarex.app.model.record.CaseSeeRecord;
import com.dratarex.app.model.record.DrugPrescription;
import com.dratarex.app.model.record.SurveyReport;
import com.dratarex.app.util.AppUtil;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.imageselelctor.ImageItem;
import com.dratarex.components.imageselelctor.ImageSelectorView;
import com.dratarex.components.util.DateTime;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_patient_emr_clinc_detail)
public class PatientEmrClincDetailActivity extends BaseActivity {

    @ViewInject(R.id.tv_prescription)
    private TextView prescriptionView;
    @ViewInject(R.id.imageselector_prescription)
    private ImageSelectorView prescriptionImages;
    @ViewInject(R.id.medicine_listview)
    private ListView medicineListView;
    private DrugAdapter medicineAdapter;
    @ViewInject(R.id.check_listview)
    private ListView checkListView;
    private LabResultAdapter checkAdapter;

    @ViewInject(R.id.tv_caption)
    private TextView titleView;

    @ViewInject(R.id.patients_name)
    private TextView patientNameView;
    @ViewInject(R.id.patients_sex)
    private TextView sexView;
    @ViewInject(R.id.tv_diagnose_date)
    private TextView diagnoseDateView;
    @ViewInject(R.id.hosp_name)
    private TextView hospNameView;
    @ViewInject(R.id.tv_dept)
    private TextView deptView;
    @ViewInject(R.id.tv_doctor)
    private TextView doctorView;
    @ViewInject(R.id.tv_diagnose_code)
    private TextView diagnoseCodeView;
    @ViewInject(R.id.tv_result)
    private TextView resultView;
    @ViewInject(R.id.tv_check)
    private TextView checkView;
    @ViewInject(R.id.imageselector_check)
    private ImageSelectorView checkImages;

    private List<DrugPrescription> medicines = new ArrayList<>();
    private List<SurveyReport> checks = new ArrayList<>();
    /**
     * Starts at -1, meaning no position is selected.
     */
    private int selectedIndex = -1;

    private CaseSeeRecord clinicRecord;

    private void loadClinicRecord() {
        // A seeId of 0 or less sends no request and shows no loading indicator; only the not-found
        // toast appears.
        final int seeId = getIntExtra("seeId");

        if (seeId > 0) {
            showLoading();
            HttpApi.fetchCaseSeeRecord(seeId, new UploadCallback<String>() {
                @Override
                public void onError(String response) {
                    // 没有找到电子病历
                    showToast("没有找到电子病历信息");
                }

                @Override
                public void onSuccess(String response) {
                    // A null result leaves clinicRecord null, so no sub-lists load and both click
                    // handlers below do nothing.
                    clinicRecord = ResponseParser.parseCaseSeeRecord(response);
                    if (clinicRecord != null) {
                        showClinicRecord(clinicRecord);
                        loadMedicines();
                        loadLisReports();
                        loadPacsReports();
                    } else {
                        // 没有找到电子病历
                        showToast("没有找到电子病历信息");
                    }
                }

                @Override
                public void onFinished() {
                    // Photos are keyed by seeId rather than by the parsed record, so they are
                    // requested from the finish callback no matter how the record request turned
                    // out.
                    loadImages(seeId);
                }
            });
        } else {
            // 没有找到电子病历
            showToast("没有找到电子病历信息");
        }
    }

    /**
     * 加载前3条用药处方
     */
    private void loadMedicines() {
        // Page 0 with size 3 gives a short preview only; the full paged list is in
        // DrugPrescriptionActivity.
        HttpApi.fetchPresDetailsByReg(clinicRecord.getSquenceNo(), clinicRecord.getHospId(), 0, 3, new UploadCallback<String>() {
            @Override
            public void onError(String response) {
            }

            @Override
            public void onSuccess(String response) {
                List<DrugPrescription> items = ResponseParser.parseDrugDetails(response);
                if (items != null) {
                    // The list is cleared before adding, so a repeated load replaces the preview
                    // instead of doubling it.
                    medicines.clear();
                    medicines.addAll(items);
                    medicineAdapter.notifyDataSetChanged();
                }
            }
        });
    }


    /**
     * 加载检验报告
     */
    private void loadLisReports() {
        // Lab reports are searched from the visit's date, parsed with a time-of-day pattern, up to
        // today, and filtered by the visit's sequence number.
        String fromDate = DateTime.parse(clinicRecord.getSeeDate(), "yyyy-MM-dd HH:mm:ss").toDateString();
        String toDate = DateTime.now().toDateString();
        HttpApi.fetchLisReports(clinicRecord.getHospId(), clinicRecord.getPatientNo(), fromDate, toDate, clinicRecord.getSquenceNo(), new UploadCallback<String>() {
            @Override
            public void onError(String response) {
            }

            @Override
            public void onSuccess(String response) {
                List<SurveyReport> items = ResponseParser.parseSurveyReports(response);
                if (items != null) {
                    // Lab and imaging results share the checks list without clearing it, so their
                    // order in the list depends on which response arrives first.
                    checks.addAll(items);
                    checkAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 加载影像学报告
     */
    private void loadPacsReports() {
        // Imaging reports use the same range, from the visit date to today.
        String fromDate = DateTime.parse(clinicRecord.getSeeDate(), "yyyy-MM-dd").toDateString();
        String toDate = DateTime.now().toDateString();
        HttpApi.fetchPacs(clinicRecord.getHospId(), clinicRecord.getPatientNo(), fromDate, toDate, clinicRecord.getSquenceNo(), new UploadCallback<String>() {
            @Override
            public void onError(String response) {
            }

            @Override
            public void onSuccess(String response) {
                List<SurveyReport> items = ResponseParser.parseSurveyReports(response);
                if (items != null) {
                    checks.addAll(items);
                    checkAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 显示门诊记录信息
     */
    private void showClinicRecord(CaseSeeRecord clinicRecord) {
        diagnoseDateView.setText(clinicRecord.getSeeDate());
        hospNameView.setText(clinicRecord.getHospName());
        deptView.setText(clinicRecord.getDeptName());
        doctorView.setText(clinicRecord.getDoctMainName());
        resultView.setText(clinicRecord.getMedIcdName());
        checkView.setText(clinicRecord.getCheckDesc());
        prescriptionView.setText(clinicRecord.getDrugDesc());
        diagnoseCodeView.setText(clinicRecord.getPatientNo());
        patientNameView.setText(clinicRecord.getMemName());
        // Only 0 maps to 男; every other value shows 女.
        sexView.setText(clinicRecord.getMemSex() == 0 ? "男" : "女");
    }

    private void loadImages(int seeId) {
        HttpApi.fetchCasePhotos(seeId, new UploadCallback<String>() {
            @Override
            public void onError(String response) {
            }

            @Override
            public void onSuccess(String response) {
                List<MedicalRecordImage> items = ResponseParser.parseMedicalRecordImages(response);
                if (items != null) {
                    List<ImageItem> checkImgs = new ArrayList<>();
                    List<ImageItem> prescriptionImgs = new ArrayList<>();
                    for (MedicalRecordImage item : items) {
                        ImageItem img = new ImageItem();
                        // A null description or URL becomes an empty string, so each image item
                        // always gets non-null text.
                        img.setDisc(item.getPhotoDesc() == null ? "" : item.getPhotoDesc());
                        img.setPath(item.getPhotoUrl() == null ? "" : item.getPhotoUrl());
                        img.setIsAddTag(false);
                        img.setImgId(item.getPhotoId());
                        // Type 0 goes to the check images and type 1 to the prescription images;
                        // photos of any other type are dropped.
                        if (item.getPhotoType() == 0) { // 检查化验
                            checkImgs.add(img);
                        } else if (item.getPhotoType() == 1) { // 处方证明
                            prescriptionImgs.add(img);
                        }
                    }
                    checkImages.setSelectorData(checkImgs);
                    prescriptionImages.setSelectorData(prescriptionImgs);
                }
            }

            @Override
            public void onFinished() {
                // This request is the last one in the record chain, so the loading indicator
                // started in loadClinicRecord is dismissed here.
                dismissLoadingDelayed();
            }
        });
    }

    @Event(R.id.pay_bottom)
    private void drugPrescriptioins(View view) {
        // 用药处方
        if (clinicRecord != null && !TextUtils.isEmpty(clinicRecord.getSquenceNo())) {
            Intent subIntent = new Intent(PatientEmrClincDetailActivity.this, DrugPrescriptionActivity.class);
            putSerializableExtra(subIntent, "CaseSeeRecord", clinicRecord);
            startActivity(subIntent);
        }
    }

    @Event(R.id.head_title)
    private void patientInfo(View v) {
        // 用户信息
        if (clinicRecord != null) {
            Intent subIntent = new Intent(PatientEmrClincDetailActivity.this, PatientEmrUserActivity.class);
            // The info screen is given only the member id from the record.
            putIntExtra(subIntent, "memId", clinicRecord.getMemId());
            startActivity(subIntent);
        }
    }

    @Override
    public void initViews() {
        titleView.setText("门诊详情");
        checkImages.setShowDisc(false);
        prescriptionImages.setShowDisc(false);
        checkImages.init(PatientEmrClincDetailActivity.this, x.image(), AppUtil.getAvatarImageOptions());
        prescriptionImages.init(PatientEmrClincDetailActivity.this, x.image(), AppUtil.getAvatarImageOptions());

        // The adapters are assigned just after this call, so the load callbacks that notify them
        // have to run after initViews returns.
        loadClinicRecord();
        medicineAdapter = new DrugAdapter(PatientEmrClincDetailActivity.this, medicines);
        medicineListView.setAdapter(medicineAdapter);
        // The adapter wraps the shared checks list that the lab and imaging callbacks append to.
        checkAdapter = new LabResultAdapter(PatientEmrClincDetailActivity.this, checks);
        checkListView.setAdapter(checkAdapter);
        checkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                SurveyReport item = checks.get(pos);
                if (item != null) {
                    Intent intent;
                    // A report with an item list is treated as a lab report with result rows; a
                    // report without one is treated as an imaging report made of text sections.
                    if (item.getList() != null) {
                        intent = new Intent(PatientEmrClincDetailActivity.this, HospJianyanRecordDetailActivity.class);
                        putCaptionExtra(intent, "检验报告");
                    } else {
                        intent = new Intent(PatientEmrClincDetailActivity.this, HospJianchaRecordDetailActivity.class);
                        putCaptionExtra(intent, "影像学报告");
                    }
                    // clinicRecord is set whenever checks has items, because reports load only
                    // after the record has parsed.
                    putStringExtra(intent, "person", clinicRecord.getMemName());
                    putSerializableExtra(intent, "surveyReport", item);
                    startActivity(intent);
                }
            }
        });
    }
}
