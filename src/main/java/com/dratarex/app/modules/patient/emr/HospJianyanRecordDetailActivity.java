/*
 * Shows one lab report: its header fields in text views plus its result rows in a list. The clinic
 * detail screen opens it when the report's item list is non-null. initViews reads the caption and
 * report extras, then showReport fills the views and binds an ExamResultAdapter directly to the
 * report's own item list.
 */
package com.dratarex.app.modules.patient.emr;

import android.widget.ListView;
import android.widget.TextView;

import com.dratarex.app.adapter.emr.ExamResultAdapter;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.model.record.SurveyReport;
import com.dratarex.app.yunyidoctor.R;

import java.util.LinkedList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_jianyan_record_detail)
public class HospJianyanRecordDetailActivity extends BaseActivity {

    @ViewInject(R.id.tv_caption)
    private TextView titleView;

    @ViewInject(R.id.jiancha_item)
    private TextView itemNameView;
    @ViewInject(R.id.jiuzhen_person)
    private TextView personView;
    @ViewInject(R.id.jiuzhen_time)
    private TextView timeView;
    @ViewInject(R.id.jiancha_doctor)
    private TextView doctorView;
    @ViewInject(R.id.item_listview)
    private ListView itemListView;

    private ExamResultAdapter adapter;
    private SurveyReport report;
    private List<SurveyReportItem> items = new LinkedList<>();

    private void showReport() {
        itemNameView.setText(report.getItemName());
        timeView.setText(report.getDate());
        // Unlike the imaging report screen, this one also shows the report's doctor.
        doctorView.setText(report.getDoct());
        // The patient name comes from the caller's "person" extra rather than from the report.
        personView.setText(getStringExtra("person"));
        items.clear();
        // The field is replaced by the report's own list, so the adapter shows exactly the
        // report's result rows; the caller opens this screen only when that list is non-null.
        items = report.getList();
        adapter = new ExamResultAdapter(getBaseContext(), items);
        itemListView.setAdapter(adapter);
    }

    @Override
    public void initViews() {
        titleView.setText(getStringExtra("Caption"));
        report = (SurveyReport) getSerializableExtra("surveyReport");
        showReport();
    }
}
