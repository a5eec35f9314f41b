/*
 * Shows a follow-up patient's lab or imaging reports in a pull-to-refresh list and opens a detail
 * screen for a tapped report. initViews reads the follow-up record, patient name and PACS flag
 * from the launching intent. It then sets the caption and department type, builds the list and
 * adapter over the shared reportList, and starts the first load. loadReports picks the LIS or PACS
 * request by isPacs, replaces reportList's contents on success, and ends both refresh indicators
 * when the request finishes.
 */
package com.dratarex.app.flup;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dratarex.app.adapter.emr.LabResultAdapter;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.model.AppContext;
import com.dratarex.app.model.record.SurveyReport;
import com.dratarex.app.flup.model.FollowUpRecord;
import com.dratarex.app.modules.patient.emr.HospJianchaRecordDetailActivity;
import com.dratarex.app.modules.patient.emr.HospJianyanRecordDetailActivity;
import com.dratarex.app.util.ListStyles;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.refreshview.RefreshBase;
import com.dratarex.components.refreshview.RefreshListView;
import com.dratarex.components.util.DateTime;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 随访计划 - 检查报告
 */
@ContentView(R.layout.activity_flup_report)
public class FlupReportActivity extends BaseActivity {

    @ViewInject(R.id.tv_caption)
    private TextView captionView;
    @ViewInject(R.id.list_jyjc_recod)
    private RefreshListView refreshListView;
    /**
     * Inner list taken from refreshListView in initViews; the adapter and click listener are
     * attached to it.
     */
    private ListView listView;
    private LabResultAdapter adapter;

    /**
     * Read from the intent in initViews; loadReports does nothing while this is null.
     */
    private FollowUpRecord medRecord;
    private boolean isPacs;
    private String patientName;
    private String caption;
    /**
     * Backing list owned by the adapter; loads clear and refill it in place rather than replacing
     * it, so the adapter keeps seeing the same object.
     */
    private List<SurveyReport> reportList = new ArrayList<>();

    /**
     * Passed to both report requests; initViews maps the record's dept type 0 to 2 and 1 to 1, and
     * any other value keeps this default of 2.
     */
    private int deptType = 2;
    /**
     * 初始化数据
     */
    private void loadReports() {
        // Both the record and a doctor session are required, because the request takes the
        // hospital id from the session and the patient and sequence codes from the record.
        if (medRecord != null && AppContext.getDoctorSession() != null) {
            showProgress(getStringRes(R.string.flup_loading));
            // The query window runs from ten years back to today: both ends start at now, and only
            // the start is moved back.
            DateTime dtEnd = DateTime.now();
            DateTime dtStart = DateTime.now();
            dtStart.addYears(-10);
            // PACS records use the imaging endpoint and all others use the lab endpoint; the
            // arguments and response handling are the same.
            if (!isPacs) {
                HttpApi.fetchLisCases(AppContext.getDoctorSession().getHospId(), medRecord.getPatientCode(), dtStart.toDateString(), dtEnd.toDateString(), medRecord.getSeqCode(), deptType, new UploadCallback<String>() {

                    @Override
                    public void onError(String error) {

                    }

                    @Override
                    public void onSuccess(String jsonResult) {
                        // A null parse result leaves the current list untouched; a non-null one,
                        // even empty, replaces the whole list.
                        List<SurveyReport> list = ResponseParser.parseSurveyReports(jsonResult);
                        if (list != null) {
                            reportList.clear();
                            reportList.addAll(list);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFinished() {
                        // Runs after success or error, so the spinner and both refresh indicators
                        // are reset either way.
                        dismissLoadingDelayed();
                        refreshListView.onPullDownRefreshComplete();
                        refreshListView.onPullUpRefreshComplete();
                    }
                });
            } else {
                HttpApi.fetchPacsCases(AppContext.getDoctorSession().getHospId(), medRecord.getPatientCode(), dtStart.toDateString(), dtEnd.toDateString(), medRecord.getSeqCode(), deptType, new UploadCallback<String>() {

                    @Override
                    public void onError(String error) {

                    }

                    @Override
                    public void onSuccess(String jsonResult) {
                        List<SurveyReport> list = ResponseParser.parseSurveyReports(jsonResult);
                        if (list != null) {
                            reportList.clear();
                            reportList.addAll(list);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFinished() {
                        dismissLoadingDelayed();
                        refreshListView.onPullDownRefreshComplete();
                        refreshListView.onPullUpRefreshComplete();
                    }
                });
            }
        }
    }

    @Override
    public void initViews() {
        caption = getStringRes(R.string.flup_patient_check_info);
        // Missing extras fall back to a lab-report view with no patient name.
        isPacs = getBooleanExtra("FLUP_PLAN_ISPACS", false);
        patientName = getStringExtra("PATIENT_NAME");
        medRecord = (FollowUpRecord) getSerializableExtra("FLUP_PLAN_MEDRECORD");

        // Without a record nothing can be queried, so the screen reports failure, calls close()
        // and skips all view setup.
        if (medRecord == null) {
            showToast(getStringRes(R.string.flup_view_failed));
            close();
            return;
        }

        // The default lab caption is swapped for the report caption when showing PACS results.
        if (isPacs) {
            caption = getStringRes(R.string.flup_patient_report);
        }

        captionView.setText(caption);
        if(medRecord.getDeptType() == 0)
        {
            deptType = 2;
        }
        if(medRecord.getDeptType() == 1)
        {
            deptType = 1;

        }

        // The wrapper supplies the actual ListView that receives styling, the adapter and the
        // click handler.
        listView = refreshListView.getRefreshableView();
        ListStyles.styleListView(listView);

        // 事件处理
        refreshListView.setOnRefreshListener(new RefreshBase.RefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(RefreshBase<ListView> refreshView) {
                loadReports();
            }

            @Override
            public void onPullUpToRefresh(RefreshBase<ListView> refreshView) {

            }
        });
        // Only pull-down refresh is used; pull-up has an empty handler and scroll loading is
        // turned off.
        refreshListView.setScrollLoadEnabled(false);

        // The adapter must exist before loadReports runs, because its success callback calls
        // adapter.notifyDataSetChanged().
        adapter = new LabResultAdapter(this, reportList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int postion, long arg3) {
                // The position indexes reportList directly, which assumes the list view has no
                // header rows ahead of the adapter's items.
                SurveyReport report = reportList.get(postion);
                if (report != null) {
                    Intent intent = null;
                    // A report with a non-null item list opens the lab detail screen; one without
                    // opens the exam detail screen, each with its own caption.
                    if (report.getList() != null) {
                        intent = new Intent(FlupReportActivity.this, HospJianyanRecordDetailActivity.class);
                        putCaptionExtra(intent, getStringRes(R.string.flup_patient_check_info));
                    } else {
                        intent = new Intent(FlupReportActivity.this, HospJianchaRecordDetailActivity.class);
                        putCaptionExtra(intent, getStringRes(R.string.flup_patient_report));
                    }
                    // An empty or missing patient name is replaced by the default name string
                    // before being passed on as "person".
                    String person = TextUtils.isEmpty(patientName) ? getStringRes(R.string.defaultname) : patientName;
                    putStringExtra(intent, "person", person);
                    putSerializableExtra(intent, "surveyReport", report);
                    startActivity(intent);
                }
            }
        });
        // The first load is triggered here; later loads come only from pull-down refresh.
        loadReports();
    }
}
