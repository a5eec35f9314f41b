/*
 * Displays one follow-up patient's record in a captioned dialog, one text field per attribute.
 * BaseDialog setup calls createContentView, initData and initViews, and initViews finds every
 * TextView. After super returns, bindPatient copies each getter's value into its view, with
 * orEmpty normalising each value first. A null patient leaves the views as the layout defines
 * them.
 */
package com.dratarex.app.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dratarex.app.base.BaseDialog;
import com.dratarex.app.flup.model.Patient;
import com.dratarex.app.yunyidoctor.R;

/**
 * 随访患者详情：姓名、性别、年龄、科室、床号、住院号、出院日期、住院天数、主要诊断、卡号。
 */
public class PatientDetailDialog extends BaseDialog {

    /**
     * None of these fields has an initializer, because initViews fills them during super(context).
     * An initializer would run after super() returns and reset them to null before bindPatient
     * reads them.
     */
    private TextView nameText;
    private TextView sexText;
    private TextView ageText;
    private TextView deptText;
    private TextView bedNoText;
    private TextView inhCodeText;
    private TextView outDateText;
    private TextView hospitalDaysText;
    private TextView diagnoseText;
    private TextView cardNoText;

    public PatientDetailDialog(Context context, Patient patient) {
        super(context);
        // BaseDialog builds the views in its constructor, so the patient is bound afterwards.
        bindPatient(patient);
    }

    private void bindPatient(Patient patient) {
        // Returns without writing anything, so each view keeps the text it was given in the
        // layout.
        if (patient == null) {
            return;
        }
        // Every field goes through orEmpty, so a null getter result shows as blank text instead of
        // being passed to setText as null.
        nameText.setText(orEmpty(patient.getPatientName()));
        sexText.setText(orEmpty(patient.getSex()));
        ageText.setText(orEmpty(patient.getAge()));
        deptText.setText(orEmpty(patient.getDeptName()));
        bedNoText.setText(orEmpty(patient.getBedNo()));
        inhCodeText.setText(orEmpty(patient.getInhCode()));
        outDateText.setText(orEmpty(patient.getOutDate()));
        hospitalDaysText.setText(orEmpty(patient.getHospitalDays()));
        diagnoseText.setText(orEmpty(patient.getMainDiagnose()));
        cardNoText.setText(orEmpty(patient.getCardNo()));
    }

    private String orEmpty(String value) {
        // A non-empty value is returned unchanged. Both null and "" become "".
        return TextUtils.isEmpty(value) ? "" : value;
    }

    @Override
    public View createContentView() {
        return LayoutInflater.from(context).inflate(R.layout.dialog_patientdetail, null);
    }

    @Override
    public void initData() {
        // Sets the dialog width to 0.9 of the reference width kept by BaseDialog, as in the class
        // picker.
        setWidthRatio(0.9);
        setHeightRatio(0);
    }

    @Override
    public void initViews() {
        ((TextView) contentView.findViewById(R.id.dialogCaption)).setText(R.string.patient_detail);
        // Each id must exist in dialog_patientdetail. Otherwise findViewById returns null, and
        // bindPatient fails when it calls setText on that field.
        nameText = (TextView) contentView.findViewById(R.id.tv_patient_name);
        sexText = (TextView) contentView.findViewById(R.id.tv_patient_sex);
        ageText = (TextView) contentView.findViewById(R.id.tv_patient_age);
        deptText = (TextView) contentView.findViewById(R.id.tv_patient_dept);
        bedNoText = (TextView) contentView.findViewById(R.id.tv_patient_bedno);
        inhCodeText = (TextView) contentView.findViewById(R.id.tv_patient_inhcode);
        outDateText = (TextView) contentView.findViewById(R.id.tv_patient_outdate);
        hospitalDaysText = (TextView) contentView.findViewById(R.id.tv_patient_hospitaldays);
        diagnoseText = (TextView) contentView.findViewById(R.id.tv_patient_diagnose);
        cardNoText = (TextView) contentView.findViewById(R.id.tv_patient_cardno);
    }
}
