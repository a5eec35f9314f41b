/*
 * Lists health-education articles grouped by department in an expandable, pull-to-refresh list,
 * and lets the user view an article and then return or send it. groups and groupChildren are
 * parallel lists: index i of groupChildren holds the articles of groups[i]. When groupNo is 1,
 * loadGroups builds a single all-articles group. Otherwise it loads departments with empty child
 * lists, which loadChildren fills when a group header asks to sync. A tapped article opens
 * WebViewActivity for a result. onActivityResult then either returns the article as FLUP_PLAN or
 * offers to send it to the passed patient list.
 */
package com.dratarex.app.flup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.components.EducationHeader;
import com.dratarex.app.dialog.FlupSendDialog;
import com.dratarex.app.followup.QuestionnaireExpandableAdapter;
import com.dratarex.app.flup.model.DepartmentGroup;
import com.dratarex.app.flup.model.EducationItem;
import com.dratarex.app.flup.model.EducationItem2;
import com.dratarex.app.flup.model.Patient;
import com.dratarex.app.modules.wv2.WebViewActivity;
import com.dratarex.app.util.ListStyles;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.dialog.AlertDialog2;
import com.dratarex.components.refreshview.RefreshBase;
import com.dratarex.components.refreshview.RefreshExpandableListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 随访计划 - 查看更多健康教育
 */
@ContentView(R.layout.activity_flup_moreeducation)
public class MorePatientEducationActivity extends BaseActivity {

    @ViewInject(R.id.tv_caption)
    private TextView captionView;
    @ViewInject(R.id.grouplistview_plup_plan)
    private RefreshExpandableListView refreshListView;
    private ExpandableListView expandableListView;
    private QuestionnaireExpandableAdapter adapter;

    /**
     * Replaced only by clear-and-fill, so each new adapter built in bindAdapter shares these same
     * list objects.
     */
    private List<DepartmentGroup> groups = new ArrayList<>();
    /**
     * Must keep one entry per entry in groups; loadChildren and the click handler index it by
     * group position without their own bounds checks.
     */
    private List<List<EducationItem>> groupChildren = new ArrayList<>();
    /**
     * Position of the one expanded group, or -1 when none is expanded; the expand listener uses it
     * to collapse the previous group.
     */
    private int expandedGroup = -1;

    private int groupNo;
    private List<Patient> patientList;
    private boolean selectMode, sendMode;
    /**
     * Set on each child tap and read back in onActivityResult to build the returned or sent item.
     */
    private EducationItem selectedItem;

    /**
     * Tags the WebViewActivity request so onActivityResult only reacts to results from that
     * screen.
     */
    private final int requestCode = 18;

    /**
     * 初始化数据
     */
    private void bindAdapter() {
        // A fresh adapter is built on every load over the shared group lists; the expand state is
        // reset further down to match it.
        adapter = new QuestionnaireExpandableAdapter(MorePatientEducationActivity.this, groups, groupChildren);
        adapter.setListener(new QuestionnaireExpandableAdapter.QuestionnaireListener() {

            @Override
            public void onGroupHeaderClick(int groupPosition) {
                // A header tap toggles: tapping the open group collapses it and clears the marker.
                // Tapping another group expands it, and the expand listener then closes the old
                // one.
                if (expandedGroup == groupPosition) {
                    expandableListView.collapseGroup(groupPosition);
                    expandedGroup = -1;
                } else {
                    expandableListView.expandGroup(groupPosition);
                }
            }

            @Override
            public void onSyncData(EducationHeader header, final int groupPosition, DepartmentGroup group) {
                // A header with a group triggers a child load that ends its syncing state when it
                // finishes; without a group the syncing flag is cleared at once.
                if (group != null) {
                    loadChildren(group.getDeptId(), groupPosition, header);
                } else {
                    header.setSyncing(false);
                }
            }
        });
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                // Only one group stays open. For example, with group 2 open, expanding group 5
                // collapses 2 and records 5. The bounds check skips a stale index left over after
                // the group list shrank.
                if (expandedGroup >= 0 && expandedGroup < groups.size() && expandedGroup != groupPosition) {
                    if (expandedGroup != groupPosition) {
                        expandableListView.collapseGroup(expandedGroup);
                    }
                }
                expandedGroup = groupPosition;
            }
        });
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The tapped article is remembered before launching, because the result arrives
                // later in onActivityResult.
                selectedItem = groupChildren.get(groupPosition).get(childPosition);
                if (selectedItem != null) {
                    Intent intent = new Intent(MorePatientEducationActivity.this, WebViewActivity.class);
                    putBooleanExtra(intent, "WEBVIEW_LOAD_FLUP_USESENDTAG", getBooleanExtra("WEBVIEW_LOAD_FLUP_USESENDTAG", false));
                    putIntExtra(intent, "WEBVIEW_LOAD_TYPE", 0);
                    putStringExtra(intent, "WEBVIEW_LOAD_URL", selectedItem.getHtmlUrl());
                    // Select mode wins when both flags are set; only one mode flag is forwarded to
                    // the web view.
                    if (selectMode){
                        putBooleanExtra(intent, "WEBVIEW_LOAD_FLUP_SELECTMODE", selectMode);
                    } else if (sendMode){
                        putBooleanExtra(intent, "WEBVIEW_LOAD_FLUP_SENDMODE", sendMode);
                    }
                    startActivityForResult(intent, requestCode);
                }
                // Returning false leaves the click unconsumed; the article screen is already
                // started at this point.
                return false;
            }
        });

        // Any previous expand state belongs to the old adapter, so the marker is reset before the
        // new one is attached.
        expandedGroup = -1;
        expandableListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * 更新列表
     */
    private void loadGroups() {
        showProgress(getStringRes(R.string.flup_loading));
        // Group number 1 shows every article under one synthetic group; any other nonzero value
        // lists departments whose articles load on demand.
        if (groupNo == 1) { // 全部知识
            HttpApi.fetchDeptCmsList(new UploadCallback<String>() {

                @Override
                public void onError(String error) {
                    showToast(error);
                }

                @Override
                public void onSuccess(String jsonResult) {
                    List<EducationItem> list = ResponseParser.parseEducationItems(jsonResult);
                    if (list != null && list.size() > 0) {
                        groups.clear();
                        // The synthetic group uses dept id 0, and its name is formatted with the
                        // article count, e.g. 12 articles fill the format with 12. Its children
                        // are the whole fetched list.
                        DepartmentGroup allGroup = new DepartmentGroup();
                        allGroup.setDeptId(0);
                        allGroup.setDeptName(getStringFormatted(R.string.flup_all_dept_document, list.size()));
                        groups.add(allGroup);
                        groupChildren.clear();
                        groupChildren.add(list);
                        bindAdapter();
                        // Index 0 is the only group here, so it is opened right after binding; a
                        // one-group list with nothing opened would hide all articles.
                        expandableListView.expandGroup(0);
                    }
                }

                @Override
                public void onFinished() {
                    dismissLoadingDelayed();
                    refreshListView.onPullDownRefreshComplete();
                    refreshListView.onPullUpRefreshComplete();
                }
            });
        } else {
            HttpApi.fetchKbDeptList(new UploadCallback<String>() {

                @Override
                public void onError(String error) {
                    showToast(error);
                }

                @Override
                public void onSuccess(String jsonResult) {
                    List<DepartmentGroup> list = ResponseParser.parseDepartmentGroups(jsonResult);
                    // A null or empty response keeps the current groups and adapter on screen
                    // instead of clearing them.
                    if (list != null && list.size() > 0) {
                        groups.clear();
                        groups.addAll(list);
                        groupChildren.clear();
                        // One empty child list per department keeps groupChildren aligned with
                        // groups, so later set(groupPosition, …) calls have a slot to replace.
                        for (int j = 0; j <= groups.size() - 1; j++) {
                            groupChildren.add(new ArrayList<EducationItem>());
                        }
                        // 绑定数据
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
    }

    /**
     * 加载下级内容
     */
    private void loadChildren(final int deptId, final int groupPosition, final EducationHeader header) {
        HttpApi.fetchKbCmsList(deptId, new UploadCallback<String>() {

            @Override
            public void onError(String error) {

            }

            @Override
            public void onSuccess(String jsonResult) {
                List<EducationItem> list = ResponseParser.parseEducationItems(jsonResult);
                // The result is stored only if the slot still holds the same department. If a
                // refresh replaced the groups meanwhile, say position 3 no longer has the
                // requested dept id, the response is dropped.
                if (list != null && list.size() > 0 && isCurrentGroup(groupPosition, deptId)) {
                    groupChildren.set(groupPosition, list);
                }
            }

            @Override
            public void onFinished() {
                // The header's syncing state is cleared whether the request succeeded or failed.
                header.setSyncing(false);
                // The group is expanded and redrawn only when it is still the same department and
                // now has articles; an empty result leaves it closed.
                if (isCurrentGroup(groupPosition, deptId) && groupChildren.get(groupPosition).size() > 0) {
                    expandableListView.expandGroup(groupPosition);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private boolean isCurrentGroup(int groupPosition, int deptId) {
        // Checks that the position is still inside the current groups and that the department
        // there has the given id, so late responses are matched by id, not by position alone.
        return groupPosition < groups.size() && groups.get(groupPosition).getDeptId() == deptId;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for this screen's own request is handled; other results and cancels
        // are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == this.requestCode) {
            if (selectedItem != null) {
                // The chosen article is repackaged with its numeric cms id turned into a string
                // id, plus its title and URL.
                EducationItem2 selectedPlan = new EducationItem2();
                selectedPlan.setId(String.valueOf(selectedItem.getCmsId()));
                selectedPlan.setText(selectedItem.getTitle());
                selectedPlan.setUrl(selectedItem.getHtmlUrl());

                Intent resultIntent = new Intent();
                Bundle bundle = new Bundle();

                boolean returnPlan = false;
                boolean sendPlan = false;
                // The flag is read back from the web view's result, and only for the mode this
                // screen was opened in, so the article is returned or sent only after the user
                // confirmed it there.
                if (selectMode){
                    returnPlan = data.getBooleanExtra("WEBVIEW_LOAD_FLUP_SELECTMODE", false);
                } else if (sendMode){
                    sendPlan = data.getBooleanExtra("WEBVIEW_LOAD_FLUP_SENDMODE", false);
                }
                // In select mode the item goes back to the caller as "FLUP_PLAN" with RESULT_OK,
                // and this screen closes.
                if (returnPlan) {
                    bundle.putSerializable("FLUP_PLAN", selectedPlan);
                    resultIntent.putExtras(bundle);
                    setResult(Activity.RESULT_OK, resultIntent);
                    close();
                } else if (sendPlan) {
                    // Sending needs recipients; with no patient list the screen shows a message
                    // and finishes without sending.
                    if (patientList == null) {
                        showToast(getStringRes(R.string.flup_nopatient));
                        finish();
                    } else {
                        FlupSendDialog dialog = new FlupSendDialog(this, selectedPlan, patientList, new FlupSendDialog.ResultCallback() {
                            @Override
                            public void onResult(final boolean isOk, String htmlText) {
                                // After sending, an alert shows the outcome and the dialog's HTML
                                // message. A failure alert is cancelable and its positive button
                                // does nothing more. A success alert is not cancelable, and
                                // confirming it finishes with RESULT_OK.
                                String title = isOk ? getString(R.string.flup_send_success) : getString(R.string.flup_send_failed);
                                new AlertDialog2(MorePatientEducationActivity.this, new AlertDialog2.PositiveListener() {
                                    @Override
                                    public void onPositive() {
                                        if (isOk) {
                                            Intent intent = new Intent();
                                            setResult(Activity.RESULT_OK, intent);
                                            finish();
                                        }
                                    }
                                }).setTitleText(title).setCancelableOption(!isOk).setMessageHtml(htmlText).show();
                            }
                        });
                        dialog.show();
                    }
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initViews() {
        captionView.setText(getStringExtra("Caption"));
        // Group number 0 means viewing more is not allowed, so the screen shows a message and
        // calls close() before any list setup.
        groupNo = getIntExtra("EDUCATION_GROUP_NO");
        patientList = getIntegerListExtra("PATIENT_LIST");
        if (groupNo == 0) {
            showToast(getStringRes(R.string.flup_disable_viewmore));
            close();
            return;
        }
        // Both flags are read here once and reused when launching the web view and when handling
        // its result.
        selectMode = getBooleanExtra("WEBVIEW_LOAD_FLUP_SELECTMODE", false);
        sendMode = getBooleanExtra("WEBVIEW_LOAD_FLUP_SENDMODE", false);

        expandableListView = refreshListView.getRefreshableView();
        ListStyles.styleExpandableListView(expandableListView);

        // 事件处理
        refreshListView.setOnRefreshListener(new RefreshBase.RefreshListener<ExpandableListView>() {

            @Override
            public void onPullDownToRefresh(RefreshBase<ExpandableListView> refreshView) {
                loadGroups();
            }

            @Override
            public void onPullUpToRefresh(RefreshBase<ExpandableListView> refreshView) {

            }
        });
        // Only pull-down refresh reloads the groups; pull-up has an empty handler and scroll
        // loading is turned off.
        refreshListView.setScrollLoadEnabled(false);

        // The first load runs after the list view is set up, because its success callbacks bind
        // the adapter to expandableListView.
        loadGroups();
    }
}
