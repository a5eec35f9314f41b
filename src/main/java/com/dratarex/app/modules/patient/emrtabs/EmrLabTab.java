/*
 * Lists a hospital stay's lab test reports in a tab of the patient record screen and opens a
 * detail screen for a tapped report. initViews picks the stay from the host activity, binds
 * LabResultAdapter to the report list, sets the click handling, and then starts getJianyan. That
 * request clears the list, asks for reports dated from the stay's see date through today, and
 * appends parsed results. A one-second delayed step after the request ends hides the loading label
 * and shows either the list or the no-record view.
 */
package com.dratarex.app.modules.patient.emrtabs;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratarex.app.adapter.emr.LabResultAdapter;
import com.dratarex.app.base.BaseFragment;
import com.dratarex.app.model.record.CaseSeeRecord;
import com.dratarex.app.model.record.SurveyReport;
import com.dratarex.app.modules.patient.emr.HospJianchaRecordDetailActivity;
import com.dratarex.app.modules.patient.emr.HospJianyanRecordDetailActivity;
import com.dratarex.app.modules.patient.emr.PatientEmrInhDetailActivity;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.referral.MedRecordActivity;
import com.dratarex.components.NeverScrollListView;
import com.dratarex.components.util.DateTime;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 患者电子病历诊疗--检验报告
 */
@ContentView(R.layout.activity_emr_tab_jianyan)
public class EmrLabTab extends BaseFragment {

    @ViewInject(R.id.list_jyjc_recod)
    private NeverScrollListView listView;
    @ViewInject(R.id.tv_loading)
    private TextView tvLoading;
    @ViewInject(R.id.ll_jyjc_content)
    private LinearLayout contentLayout;
    @ViewInject(R.id.layout_common_norecrod)
    private View layout_norecrod;
    @ViewInject(R.id.tv_common_norecrod_message)
    private TextView tv_norecrod_message;


    private LabResultAdapter labResultAdapter;
    /**
     * Shared with labResultAdapter and only changed in place, followed by a notify call.
     */
    private List<SurveyReport> list = new ArrayList<>();
    /**
     * When no host supplies a stay, this stays null and getJianyan does nothing.
     */
    private CaseSeeRecord inHospRecord;
    /**
     * Set in initViews; nothing in this class clears it.
     */
    public static EmrLabTab instance;


    /**
     * onSuccess notifies labResultAdapter without checking it, so this must run after initViews
     * has created the adapter.
     */
    private void getJianyan() {
        if (inHospRecord != null) {
            tvLoading.setVisibility(View.VISIBLE);
            // Emptying the list before the request keeps a reload from stacking new reports onto
            // old ones.
            if (labResultAdapter != null) {
                list.clear();
                labResultAdapter.notifyDataSetChanged();
            }
            // getSeeDate is expected in yyyy-MM-dd HH:mm:ss form, and only its date part is sent
            // as the start of the range; a stay without a date (MedRecordActivity's) sends none.
            String startDate = inHospRecord.getSeeDate() == null ? "" : DateTime.parse(inHospRecord.getSeeDate(), "yyyy-MM-dd HH:mm:ss").toDateString();
            // The range ends on the current day, so it spans from the see date to today.
            String endDate = DateTime.now().toDateString();
            HttpApi.fetchLisCases(inHospRecord.getHospId(), inHospRecord.getPatientNo(), startDate, endDate,
                    inHospRecord.getSquenceNo(), 0, new UploadCallback<String>() {

                        @Override
                        public void onFinished() {
                            if (PatientEmrInhDetailActivity.instance != null)
                                PatientEmrInhDetailActivity.instance.scrollToTop();
                            // The Handler uses the looper of the thread that calls onFinished. The
                            // visibility switch waits one second and reads the size of the list
                            // only then.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    tvLoading.setVisibility(View.GONE);
                                    // When no report arrived, the no-record view shows and the
                                    // list hides; when one or more arrived, the reverse happens.
                                    layout_norecrod.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
                                    listView.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
                                }
                            }, 1000);
                        }

                        @Override
                        public void onSuccess(String pacsBC) {
                            // If the parser returns null, nothing is added and the list stays
                            // empty.
                            List<SurveyReport> mlist = ResponseParser.parseSurveyReports(pacsBC);
                            if (mlist != null) {
                                list.addAll(mlist);
                                labResultAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onError(String ex) {
                            // Because the list stays empty after a failure, the delayed step in
                            // onFinished puts this message on screen in the no-record view.
                            tv_norecrod_message.setText("获取检验数据失败");
                        }
                    });
        }
    }

    @Override
    public void initViews() {
        instance = this;
        // Opened from the platform's 查看病历, the record is the stay that screen was given.
        if (getActivity() instanceof MedRecordActivity)
            inHospRecord = ((MedRecordActivity) getActivity()).stay;
        else if (PatientEmrInhDetailActivity.instance != null)
            inHospRecord = PatientEmrInhDetailActivity.instance.getEmrRecord();
        // This is the default empty message, shown when the request succeeds with no reports.
        tv_norecrod_message.setText("暂无检验数据");
        //绑定检验报告单
        labResultAdapter = new LabResultAdapter(this.getActivity(), list);
        listView.setAdapter(labResultAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The click position maps straight into the list that backs the adapter.
                SurveyReport surveyReport = list.get(position);
                if (surveyReport != null) {
                    Intent intent;
                    // A report that holds an item list goes to the first detail screen; any other
                    // report goes to the imaging screen with its own caption.
                    if (surveyReport.getList() != null) {  //检验报告
                        intent = new Intent(getActivity(), HospJianyanRecordDetailActivity.class);
                        putCaptionExtra(intent, "检验报告");
                        // When no stay is set, a fixed display name is sent instead of the member
                        // name.
                        putExtra(intent, "person", inHospRecord == null ? "云医用户" : inHospRecord.getMemName());
                        putExtra(intent, "surveyReport", surveyReport);
                        startActivity(intent);
                    } else {
                        intent = new Intent(getActivity(), HospJianchaRecordDetailActivity.class);
                        putCaptionExtra(intent, "影像学报告");
                        putExtra(intent, "person", inHospRecord == null ? "云医用户" : inHospRecord.getMemName());
                        putExtra(intent, "surveyReport", surveyReport);
                        startActivity(intent);
                    }
                }
            }
        });

        // Started only after the adapter and click listener are in place.
        getJianyan();
    }

    public void setTabVisibility(int index) {
        // This tab answers to index 3. Any other index hides its content area.
        contentLayout.setVisibility(index == 3 ? View.VISIBLE : View.GONE);
    }
}
