/*
 * Lets a doctor pick a follow-up plan and returns it to the caller. Depending on the FOLLOWUP_MULT
 * extra, loadPlans fetches plans either for one patient by infoId or for a visit item code.
 * applyPlanList replaces the plan list, and loadPlanDetails then sends one detail request per
 * plan, filling a parallel list of detail lists by index. After the last of those requests
 * finishes, the adapter is rebuilt over both lists. A choice reported through onChoice is returned
 * to the caller with setResult and finish, either at once or after a confirm dialog in
 * multi-select mode.
 */
package com.dratarex.app.modules.followup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.common.util.TimeUtil;
import com.dratarex.app.adapter.PlanGroupAdapter;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.model.AppContext;
import com.dratarex.app.model.PlanSummary;
import com.dratarex.app.model.SendPlanDetail;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.dialog.ConfirmDialog;
import com.dratarex.components.refreshview.RefreshBase;
import com.dratarex.components.refreshview.RefreshExpandableListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_followup_followupplan)
public class FollowupPlanActivity extends BaseActivity implements PlanGroupAdapter.OnChoiceListener {

    @ViewInject(R.id.tv_caption)
    private TextView captionView;//标题
    @ViewInject(R.id.listview_plan)
    private RefreshExpandableListView refreshListView;

    private ExpandableListView expandableListView;
    private PlanGroupAdapter adapter;
    private List<PlanSummary> plans = new ArrayList<PlanSummary>(); //随访计划
    /**
     * Kept index-aligned with plans: slot i holds the details of plans.get(i). loadPlanDetails
     * resizes it to plans.size() before any request writes to it, and the same list objects are
     * handed to each new PlanGroupAdapter.
     */
    private List<List<SendPlanDetail>> planDetails = new ArrayList<List<SendPlanDetail>>();
    private int infoId = 0;
    /**
     * A value of -1 means no group is expanded. The expand listener uses it to collapse the
     * previous group, so at most one group stays open.
     */
    private int expandedGroup = -1;//当前展开的分组
    private String itemCode = "";
    /**
     * Selects the query in loadPlans (false: by patient infoId; true: by itemCode). It also
     * decides whether onPlanChosen asks for confirmation first.
     */
    public boolean multiSelect = false;

    /**
     * A new adapter is created, with this activity as its choice listener, each time a full round
     * of detail loads completes, rather than only notifying the old one.
     */
    private void bindAdapter() {
        adapter = new PlanGroupAdapter(this, plans, planDetails, this);
        expandableListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * 从服务器获取随访计划
     */
    private void loadPlans() {
        // Nothing is requested without a doctor session. The hospital id and getHisCode both come
        // from that session.
        if (AppContext.getDoctorSession() != null) {
            if (!multiSelect) {
                HttpApi.fetchFollowUpPlanByPatient(AppContext.getDoctorSession().getHospId(), AppContext.getDoctorSession().getHisCode(), infoId, 0, new UploadCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        applyPlanList(result);
                    }

                    @Override
                    public void onError(String ex) {
                        showToast("加载计划项目失败！");
                    }

                    // Runs on both outcomes of the request: it ends both pull states and stamps
                    // the update label.
                    @Override
                    public void onFinished() {
                        refreshListView.onPullDownRefreshComplete();
                        refreshListView.onPullUpRefreshComplete();
                        refreshListView.setLastUpdatedLabel(TimeUtil.getNowText());
                    }
                });
            } else {
                HttpApi.fetchFollowUpByVisitItemCode(AppContext.getDoctorSession().getHospId(), AppContext.getDoctorSession().getHisCode(), itemCode, new UploadCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        applyPlanList(result);
                    }

                    @Override
                    public void onError(String ex) {
                        showToast("加载计划项目失败！");
                    }

                    @Override
                    public void onFinished() {
                        refreshListView.onPullDownRefreshComplete();
                        refreshListView.onPullUpRefreshComplete();
                        refreshListView.setLastUpdatedLabel(TimeUtil.getNowText());
                    }
                });
            }
        }
    }

    private void loadPlanDetails() {
        if (plans == null) return;
        if (AppContext.getDoctorSession() == null) return;
        // Resetting to one empty list per plan before any request starts lets each callback write
        // its own slot by index, whatever order the responses arrive in.
        planDetails.clear();
        planDetails.addAll(emptyDetailLists());
        final int total = plans.size();
        // A one-element array gives the anonymous callbacks a shared counter they can change.
        // total is captured once, so later changes to plans do not move the target. For example,
        // with 3 plans, whichever onFinished runs third brings the counter to 3.
        final int[] finished = {0};

        for (int i = 0; i < plans.size(); i++) {
            final int index = i;
            HttpApi.fetchFollowUpPlanDetail(AppContext.getDoctorSession().getHospId(), plans.get(i).getPlanId(), new UploadCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    List<SendPlanDetail> dList = ResponseParser.parseSendPlanDetails(result);
                    // A null parse leaves that plan's slot empty and its count unchanged. A
                    // non-null list replaces the slot and sets the plan's count to its size; for
                    // example, 4 details give a count of 4.
                    if (dList != null) {
                        planDetails.get(index).clear();
                        planDetails.get(index).addAll(dList);
                        plans.get(index).setCount(dList.size());
                    }
                }

                @Override
                public void onError(String ex) {
                }

                @Override
                public void onFinished() {
                    // The list is rebuilt only when the requests for all plans have finished.
                    if (++finished[0] == total) {
                        bindAdapter();
                        refreshListView.onPullDownRefreshComplete();
                        refreshListView.setLastUpdatedLabel(TimeUtil.getNowText());
                    }
                }
            });
        }
    }

    private List<List<SendPlanDetail>> emptyDetailLists() {
        List<List<SendPlanDetail>> lists = new ArrayList<List<SendPlanDetail>>();
        if (plans != null) {
            for (int i = 0; i < plans.size(); i++) {
                lists.add(new ArrayList<SendPlanDetail>());
            }
        }
        return lists;
    }

    /**
     * The chosen plan goes back under the key FOLLOWUP_SELECTPLANITEM with RESULT_OK, and the
     * picker then finishes. A null plan returns nothing and leaves the picker open.
     */
    private void returnSelectedPlan(PlanSummary plan) {
        if (plan == null) return;
        try {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("FOLLOWUP_SELECTPLANITEM", plan);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception ex) {
        }
    }

    /**
     * A null or empty parsed list leaves the previous plans and details untouched and starts no
     * detail requests. Only a non-empty list replaces the plans.
     */
    private void applyPlanList(String result) {
        List<PlanSummary> ipList = ResponseParser.parsePlanSummaries(result);
        if (ipList != null) {
            if (ipList.size() > 0) {
                plans.clear();
                plans.addAll(ipList);
                loadPlanDetails();
            }
        }
    }

    /**
     * In multi-select mode a confirm dialog names the plan, and only the positive button returns
     * it. The negative button does nothing, so the picker stays open.
     */
    public void onPlanChosen(int pos, final PlanSummary plan) {
        if (multiSelect) {
            new ConfirmDialog(this, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onPositive() {
                    returnSelectedPlan(plan);
                }

                @Override
                public void onNegative() {
                }
            }).setTitleText("温馨提示")
                    .setMessageHtml("当前选择计划名称“" + plan.getPlanName() + "”，是否选择该随访计划？")
                    .show();
        } else {
            returnSelectedPlan(plan);
        }
    }

    @Override
    public void onChoice(int pos, Object obj) {
        // The adapter reports choices as Object, so this cast assumes it only passes PlanSummary
        // items.
        onPlanChosen(pos, (PlanSummary) obj);
    }

    @Override
    public void initViews() {
        captionView.setText("选择计划");
        infoId = getIntExtra("FOLLOWUP_INFOID");
        itemCode = getStringExtra("FOLLOWUP_ITEMCODE");
        // Defaults to false, so a missing extra means single-select loading by infoId and no
        // confirmation.
        multiSelect = getBooleanExtra("FOLLOWUP_MULT", false);

        // expandableListView must be set before loadPlans, because its callbacks rebuild
        // the adapter on it.
        expandableListView = refreshListView.getRefreshableView();
        expandableListView.setDividerHeight(0);
        expandableListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        expandableListView.setHorizontalScrollBarEnabled(false);
        expandableListView.setVerticalScrollBarEnabled(false);
        expandableListView.setGroupIndicator(null);
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // The bounds check against plans.size() skips the collapse when the remembered
                // group no longer exists after a reload. For example, if group 2 is open and group
                // 0 is then expanded, group 2 collapses and expandedGroup becomes 0.
                if (expandedGroup >= 0 && expandedGroup < plans.size()) {
                    if (expandedGroup != groupPosition) {
                        expandableListView.collapseGroup(expandedGroup);
                    }
                }
                expandedGroup = groupPosition;
            }
        });

        refreshListView.setOnRefreshListener(new RefreshBase.RefreshListener<ExpandableListView>() {
            @Override
            public void onPullDownToRefresh(RefreshBase<ExpandableListView> refreshView) {
                loadPlans();
            }

            @Override
            public void onPullUpToRefresh(RefreshBase<ExpandableListView> refreshView) {

            }
        });
        // Only pull-down refresh is in use: pull-up is disabled here and its listener is empty.
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setLastUpdatedLabel(TimeUtil.getNowText());
        loadPlans();
    }


}
