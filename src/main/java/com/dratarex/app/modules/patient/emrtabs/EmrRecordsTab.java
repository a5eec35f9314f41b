/*
 * Shows the clinical record of one hospital stay: diagnoses and main orders as text, plus a list
 * of course records fetched from the server. initViews takes the stay from
 * PatientEmrInhDetailActivity's static instance, builds CourseAdapter over the course list, and
 * then calls bindUI before getCourses. bindUI fills the text views directly from the stay, while
 * getCourses clears the list, requests courses by see id, and appends the parsed records.
 * setTabVisibility shows the content only for index 0.
 */
package com.dratarex.app.modules.patient.emrtabs;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratarex.app.adapter.emr.CourseAdapter;
import com.dratarex.app.base.BaseFragment;
import com.dratarex.app.model.record.CaseSeeRecord;
import com.dratarex.app.model.record.CourseRecord;
import com.dratarex.app.modules.patient.emr.PatientEmrInhDetailActivity;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.NeverScrollListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 住院诊疗--病历记录
 */
@ContentView(R.layout.activity_emr_tab_records)
public class EmrRecordsTab extends BaseFragment {

    @ViewInject(R.id.tv_main_degnose)   //主要诊断
    private TextView mainDegnose;
    @ViewInject(R.id.tv_other_degnose)  //其他诊断
    private TextView otherDegnose;
    @ViewInject(R.id.tv_main_orders)  //主要医嘱
    private TextView mainOrders;
    @ViewInject(R.id.ll_bingli_content)
    private LinearLayout contentLayout;
    @ViewInject(R.id.listview_course)
    private NeverScrollListView listView;
    /**
     * Backs courseAdapter; it is cleared and refilled in place, with a notify call after each
     * change.
     */
    private List<CourseRecord> list = new ArrayList<>();
    private CourseAdapter courseAdapter;

    /**
     * Comes only from PatientEmrInhDetailActivity here. When that instance is null, the stay stays
     * null and neither bindUI nor getCourses changes anything.
     */
    private CaseSeeRecord inHospRecord;
    /**
     * Set in initViews and not cleared in this class.
     */
    public static EmrRecordsTab instance;

    /**
     * 病程记录
     */
    private void getCourses() {
        // courseAdapter is used without a null check, so this needs initViews to have created it
        // first.
        if (inHospRecord != null) {
            list.clear();
            courseAdapter.notifyDataSetChanged();
            // Courses are fetched by the stay's see id alone.
            HttpApi.getUserCaseSeeCourses(inHospRecord.getSeeId(), new UploadCallback<String>() {
                @Override
                public void onFinished() {
                    // The host activity may already be gone, so it is scrolled to the top only
                    // while its static instance is still set.
                    if (PatientEmrInhDetailActivity.instance != null)
                        PatientEmrInhDetailActivity.instance.scrollToTop();
                }

                @Override
                public void onSuccess(String result) {
                    List<CourseRecord> mlist = ResponseParser.parseCourseRecordList(result);
                    // A null parse adds nothing, leaving the list as cleared above.
                    if (mlist != null) {
                        list.addAll(mlist);
                        courseAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onError(String ex) {

                }
            });
        }
    }

    /**
     * 绑定界面
     */
    private void bindUI() {
        // Sets the three fields as they are on the stay, with no empty-value handling here.
        if (inHospRecord != null) {
            //主要诊断
            mainDegnose.setText(inHospRecord.getMedIcdName());
            //其他诊断
            otherDegnose.setText(inHospRecord.getMedOutCheck());
            //主要医嘱
            mainOrders.setText(inHospRecord.getMedOutAdvice());
        }
    }

    @Override
    public void initViews() {
        instance = this;
        if (PatientEmrInhDetailActivity.instance != null)
            inHospRecord = PatientEmrInhDetailActivity.instance.getEmrRecord();
        // The adapter must exist before getCourses, which notifies it right after clearing.
        courseAdapter = new CourseAdapter(getActivity(), list);
        courseAdapter.setListener(new CourseAdapter.OnCourseSelectListener() {
            @Override
            public void onSelect(int index, CourseRecord courseRecord) {

            }
        });
        listView.setAdapter(courseAdapter);
        // Fills the text fields from the stay right away; the course list follows once the request
        // returns.
        bindUI();
        getCourses();
    }

    public void setTabVisibility(int index) {
        // Index 0 belongs to this tab; any other index hides its content.
        contentLayout.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
    }
}
