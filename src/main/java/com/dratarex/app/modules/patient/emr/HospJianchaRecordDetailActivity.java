/*
 * Shows one imaging report, passed as a serialized SurveyReport extra, together with a caption and
 * the patient's name taken from separate string extras. The clinic detail screen opens it for
 * reports whose item list is null. initViews sets the title, reads the report, then showReport
 * copies its fields into text views.
 */
package com.dratarex.app.modules.patient.emr;

import android.widget.TextView;

import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.model.record.SurveyReport;
import com.dratarex.app.yunyidoctor.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_jiancha_record_detail)
public class HospJianchaRecordDetailActivity extends BaseActivity {

    @ViewInject(R.id.tv_caption)
    private TextView titleView;

    @ViewInject(R.id.jiancha_item)
    private TextView itemNameView;
    @ViewInject(R.id.jiuzhen_person)
    private TextView personView;
    @ViewInject(R.id.jiuzhen_time)
    private TextView timeView;
    @ViewInject(R.id.describe)
    private TextView describeView;
    @ViewInject(R.id.diagnose)
    private TextView diagnoseView;
    @ViewInject(R.id.advice)
    private TextView adviceView;

    private SurveyReport report;

    private void showReport() {
        itemNameView.setText(report.getItemName());
        timeView.setText(report.getDate());
        // The person shown is the name passed in by the caller, not a field of the report.
        personView.setText(getStringExtra("person"));

        describeView.setText(report.getDescribe());
        diagnoseView.setText(report.getDiagnose());
        adviceView.setText(report.getAdvice());
    }

    @Override
    public void initViews() {
        titleView.setText(getStringExtra("Caption"));
        // showReport dereferences this immediately, so the caller must always supply the
        // surveyReport extra.
        report = (SurveyReport) getSerializableExtra("surveyReport");
        showReport();
    }
}
