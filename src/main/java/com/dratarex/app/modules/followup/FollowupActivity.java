/*
 * Lists discharged patients who need follow-up, split into groups that FollowupGroup defines by
 * date range, with a switch between unfinished and finished follow-ups. loadPatients fetches one
 * state's patients for the logged-in doctor, sorts them into per-group lists that the adapter
 * reads directly, updates the group counts and expands every group. Switching tabs and every
 * onResume reload the list. Tapping a patient opens FollowupPatientActivity with the record and
 * the current state.
 */
package com.dratarex.app.modules.followup;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.components.FollowupButton;
import com.dratarex.app.model.AppContext;
import com.dratarex.app.model.FollowupGroup;
import com.dratarex.app.model.InpatientRecord;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.yunyidoctor.R;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.CustomTitleView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 随访：出院患者按出院日期分为今天、昨天、最近一周，未完成/已完成随访切换；点患者进入随访详情。
 */
@ContentView(R.layout.activity_followup)
@CustomTitleView(R.layout.layout_captionview_main_followup)
public class FollowupActivity extends BaseActivity implements FollowupButton.OnActiveListener {

    @ViewInject(R.id.rb_unfinish)
    private FollowupButton unfinishButton;
    @ViewInject(R.id.rb_finished)
    private FollowupButton finishedButton;
    @ViewInject(R.id.listview_followup)
    private ExpandableListView listView;
    @ViewInject(R.id.layout_common_norecrod)
    private View emptyView;

    /**
     * Parallel to patients: index i of patients holds the records for group i, so both lists must
     * have the same size.
     */
    private final List<FollowupGroup> groups = FollowupGroup.getGroup();
    private final List<List<InpatientRecord>> patients = FollowupGroup.getFollowupList();
    private final GroupAdapter adapter = new GroupAdapter();
    private int followupState = 0;//随访状态,0未完成 1已完成

    /**
     * Returns without a request when no doctor session exists, leaving the list as it was.
     */
    private void loadPatients() {
        if (AppContext.getDoctorSession() == null) return;
        HttpApi.fetchFollowupInpatients(AppContext.getDoctorSession().getHospId(), AppContext.getDoctorSession().getHisCode(),
                String.valueOf(followupState), "", new UploadCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        List<InpatientRecord> list = ResponseParser.parseFollowupInpatients(result);
                        // A null parse keeps the previous buckets and counts.
                        if (list == null) return;
                        int count = 0;
                        // Each group keeps records whose discharge date lies within its range,
                        // both ends inclusive; a record inside two ranges lands in both.
                        for (int i = 0; i < groups.size(); i++) {
                            patients.get(i).clear();
                            // yyyy-MM-dd text compares in date order
                            for (InpatientRecord record : list) {
                                if (record.getMedOutdate().compareTo(groups.get(i).getFormTime()) >= 0
                                        && record.getMedOutdate().compareTo(groups.get(i).getEndTime()) <= 0) {
                                    patients.get(i).add(record);
                                }
                            }
                            // The stored count feeds the group header text, for example "name(3)".
                            groups.get(i).setCount(patients.get(i).size());
                            // Totals bucket sizes, so a record in two groups counts twice; records
                            // outside every range count zero.
                            count += patients.get(i).size();
                        }
                        adapter.notifyDataSetChanged();
                        // Groups are expanded after each load so every patient is visible without
                        // a tap.
                        for (int i = 0; i < groups.size(); i++) listView.expandGroup(i);
                        // The empty view appears only when every group is empty.
                        emptyView.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
                    }

                    @Override
                    public void onError(String ex) {
                        showToast("获取随访患者失败");
                    }
                });
    }

    @Override
    public void onActive(CompoundButton buttonView, boolean isChecked) {
        // Any button other than finishedButton selects state 0.
        followupState = buttonView == finishedButton ? 1 : 0;
        loadPatients();
    }

    @Event(R.id.tv_search)
    private void search(View view) {
        startActivity(new Intent(this, FollowupSearchActivity.class));
    }

    @Override
    public void onResume() {
        super.onResume();
        // a follow-up added on the patient's screen moves the patient to the other tab
        loadPatients();
    }

    @Override
    public void initViews() {
        unfinishButton.setFollowupButtonListener(this);
        finishedButton.setFollowupButtonListener(this);
        listView.setAdapter(adapter);
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Intent intent = new Intent(FollowupActivity.this, FollowupPatientActivity.class);
                // Group and child positions index the same lists the adapter draws from, so the
                // tapped row maps to its record.
                putSerializableExtra(intent, "FOLLOWUP_BEAN", patients.get(groupPosition).get(childPosition));
                putIntExtra(intent, "FOLLOWUP_STATE", followupState);
                startActivity(intent);
                return true;
            }
        });
    }

    /**
     * Reads the activity's lists without copying them, so loadPatients must call
     * notifyDataSetChanged after changing them.
     */
    private class GroupAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return patients.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return patients.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are just positions, which is why hasStableIds returns false.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Reuses the recycled row when one is given and inflates a platform layout only when
            // none is.
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
            FollowupGroup group = groups.get(groupPosition);
            ((TextView) view.findViewById(android.R.id.text1)).setText(group.getGroupName() + "(" + group.getCount() + ")");
            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
            InpatientRecord record = patients.get(groupPosition).get(childPosition);
            ((TextView) view.findViewById(android.R.id.text1)).setText(record.getMedName());
            ((TextView) view.findViewById(android.R.id.text2)).setText(record.getDeptName() + "  出院:" + record.getMedOutdate());
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
