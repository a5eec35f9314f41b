/*
 * Lists the plan tree returned by getVisitFlupPlansTree as expandable groups and opens a tapped
 * child item in FlupPlanDetailActivity. initViews styles the list, wires pull-down refresh and
 * calls loadVisitPlans. loadVisitPlans fills groups and the index-aligned childLists, then calls
 * bindAdapter. The patients, patient state and onlyShowPlan flag sent to the detail screen come
 * from static members of SelectPlupPlanActivity. When that screen returns RESULT_OK, the hosting
 * activity finishes with RESULT_OK as well.
 */
package com.dratarex.app.flup;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;

import com.dratarex.app.followup.PlanExpandableAdapter;
import com.dratarex.app.base.BaseFragment;
import com.dratarex.app.flup.model.EducationItem2;
import com.dratarex.app.flup.model.Patient;
import com.dratarex.app.flup.model.PlanGroup;
import com.dratarex.app.util.ListStyles;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.refreshview.RefreshBase;
import com.dratarex.components.refreshview.RefreshExpandableListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_plup_plan)
public class SelectFlupPlanFragment extends BaseFragment {

    @ViewInject(R.id.grouplistview_plup_plan)
    private RefreshExpandableListView refreshListView;//计划组容器

    private ExpandableListView listView;

    private PlanExpandableAdapter adapter;//计划组与子项适配器

    /**
     * Copied from SelectPlupPlanActivity.onlyShowPlan each time bindAdapter runs, then forwarded
     * to the detail screen.
     */
    private boolean onlyShowPlan;

    private List<PlanGroup> groups = new ArrayList<>();//计划列表

    private List<List<EducationItem2>> childLists = new ArrayList<>();//计划子项列表

    /**
     * Index of the single expanded group, -1 before the first load. It is kept across reloads.
     */
    private int expandedGroup = -1;

    private final int requestCode = 1;

    @Override
    public void initViews() {
        listView = refreshListView.getRefreshableView();
        ListStyles.styleExpandableListView(listView);

        refreshListView.setOnRefreshListener(new RefreshBase.RefreshListener<ExpandableListView>() {
            @Override
            public void onPullDownToRefresh(RefreshBase<ExpandableListView> refreshView) {
                loadVisitPlans();
            }

            @Override
            public void onPullUpToRefresh(RefreshBase<ExpandableListView> refreshView) {
            }
        });
        //取消上拉
        refreshListView.setScrollLoadEnabled(false);
        loadVisitPlans();
    }


    /**
     * 加载计划树
     */
    private void loadVisitPlans() {
        showLoading(getString(R.string.flup_loading));
        //加载随访计划树
        HttpApi.CmsApi.getVisitFlupPlansTree(new UploadCallback<String>() {
            @Override
            public void onError(String ex) {
                // A failed request is only logged, and the groups already shown stay as they are.
                Log.e("TAG", ex);
            }

            @Override
            public void onSuccess(String result) {
                Log.e("TAG", result);
                List<PlanGroup> list = ResponseParser.parsePlanGroups(result);
                // An empty list leaves the previous groups and children in place. Only a non-empty
                // one replaces them, and childLists.get(i) then holds the children of
                // groups.get(i).
                if (list.size() > 0) {
                    groups.clear();
                    groups.addAll(list);
                    childLists.clear();
                    for (PlanGroup group : list) {
                        childLists.add(group.getChildren());
                    }
                    bindAdapter();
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


    //组装计划树与列表UI
    private void bindAdapter() {
        onlyShowPlan = SelectPlupPlanActivity.onlyShowPlan;
        // A new adapter is created over the same lists on every load.
        adapter = new PlanExpandableAdapter(getActivity(), groups, childLists, 0);
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapses the previously open group so at most one stays expanded. For example,
                // with group 1 open, expanding group 3 collapses group 1 and stores 3.
                if (expandedGroup >= 0 && expandedGroup < groups.size()) {
                    if (expandedGroup != groupPosition && expandedGroup != groupPosition) {
                        listView.collapseGroup(expandedGroup);
                    }
                }
                expandedGroup = groupPosition;
            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The tapped item is taken from childLists using the group and child positions of
                // the clicked row.
                EducationItem2 edu = childLists.get(groupPosition).get(childPosition);
                // Nothing opens unless the item exists and SelectPlupPlanActivity.instance
                // supplies a patient list. The patient state and onlyShowPlan are sent along with
                // that list.
                if (edu != null && SelectPlupPlanActivity.instance != null) {
                    List<Patient> patients = SelectPlupPlanActivity.instance.getPatients();
                    if (patients != null && SelectPlupPlanActivity.instance != null) {
                        int state = SelectPlupPlanActivity.instance.getPatientState();
                        Intent intent = new Intent(getActivity(), FlupPlanDetailActivity.class);
                        putExtra(intent, "Bean", edu);
                        putExtra(intent, "PATIENT_LIST", patients);
                        putExtra(intent, "PATIENT_STATE", state);
                        putExtra(intent, "PLAN_ONLYSHOWPLAN", onlyShowPlan);
                        startActivityForResult(intent, requestCode);
                    }
                }
                // The click is reported as not handled whether or not the detail screen opened.
                return false;
            }
        });
        listView.setAdapter(adapter);
        if (groups.size() > 0) {
            // Falls back to group 0 when nothing was open or when the stored index is past the end
            // of a shorter reload.
            if (expandedGroup < 0 || expandedGroup >= groups.size()) {
                expandedGroup = 0;
            }
            listView.expandGroup(expandedGroup);
        }
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == this.requestCode) {
                // Passes success up by finishing the host activity with RESULT_OK and an empty
                // Intent. Any other result leaves this screen open.
                Activity ac = getActivity();
                Intent respData = new Intent();
                ac.setResult(Activity.RESULT_OK, respData);
                ac.finish();
            }
        }
    }
}
