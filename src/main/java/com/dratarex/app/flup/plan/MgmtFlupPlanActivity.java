/*
 * Shows follow-up plans as an expandable tree of groups with plan children, loaded from the server
 * and reloaded on pull-down, after a confirmed delete, or when the search screen returns
 * RESULT_OK. loadPlanTree fills the shared groups and groupChildren lists in step, appends a local
 * custom group, and calls bindAdapter, which builds a fresh adapter and the expand and click
 * listeners over those lists. Group taps, child taps, the new-plan button and the adapter's copy
 * callback open other plan screens, while delete asks for confirmation first. initViews must run
 * before loadPlanTree, because bindAdapter uses the expandableListView and search header set up
 * there.
 */
package com.dratarex.app.flup.plan;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.TextView;

import com.dratarex.app.followup.plan.PlanExpandAdapter;
import com.dratarex.app.followup.plan.PlanExpandAdapter.PlanActionListener;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.components.SearchBar;
import com.dratarex.app.flup.model.EducationItem2;
import com.dratarex.app.flup.model.PlanGroup;
import com.dratarex.app.util.Callbacks.Trigger;
import com.dratarex.app.util.ListStyles;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.dialog.AlertDialog2;
import com.dratarex.components.dialog.ConfirmDialog;
import com.dratarex.components.dialog.ConfirmDialog.ConfirmListener;
import com.dratarex.components.refreshview.RefreshBase;
import com.dratarex.components.refreshview.RefreshBase.RefreshListener;
import com.dratarex.components.refreshview.RefreshExpandableListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.CustomTitleView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 *
 * 随访计划管理
 *
 */
@ContentView(R.layout.activity_mgmt_flup_plan)
@CustomTitleView(R.layout.layout_captionview_exbtn1)
public class MgmtFlupPlanActivity extends BaseActivity implements PlanActionListener {

    @ViewInject(R.id.tv_caption)
    private TextView titleView;
    @ViewInject(R.id.bt_exbutton1)
    private Button newPlanButton;

    /**
     * 随访计划列表
     */
    @ViewInject(R.id.grouplistview_plup_plan)
    private RefreshExpandableListView planListView;
    /**
     * Inner list taken from planListView in initViews; the header, the listeners and the adapter
     * are all attached to it, not to the pull-to-refresh wrapper.
     */
    private ExpandableListView expandableListView;

    /**
     * Request code used only for the search screen; a result with this code and RESULT_OK triggers
     * a tree reload in onActivityResult.
     */
    private final int planRequestCode = 818;

    /**
     * Built again on every successful load by bindAdapter, using the groups and groupChildren
     * lists as its data.
     */
    private PlanExpandAdapter adapter;

    /**
     * Header row added in initViews; tapping it opens the search screen for a result.
     */
    private SearchBar searchHeader;

    /**
     * 分组
     */
    private List<PlanGroup> groups = new ArrayList<PlanGroup>();
    /**
     * 分组对应的子集
     */
    private List<List<EducationItem2>> groupChildren = new ArrayList<List<EducationItem2>>();
    /**
     * Index of the group kept open, where -1 means none yet. It survives reloads, so the same
     * position opens again if it is still in range; otherwise bindAdapter falls back to 0.
     */
    private int expandedGroup = -1;

    /**
     * Called after each successful load. It replaces the adapter and registers the listeners
     * again, and the listeners read groups and groupChildren at event time.
     */
    private void bindAdapter() {

        adapter = new PlanExpandAdapter(this, groups, groupChildren);
        adapter.setActionListener(this);

        expandableListView.setOnGroupExpandListener(new OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {

                // Collapses the previously open group so only the newly expanded one stays open;
                // the range check covers a stale index left after the tree shrank on reload.
                if (expandedGroup >= 0 && expandedGroup < groups.size()) {
                    if (expandedGroup != groupPosition &&
                            expandedGroup != groupPosition) {
                        expandableListView.collapseGroup(expandedGroup);
                    }
                }
                expandedGroup = groupPosition;
            }
        });

        expandableListView.setOnGroupClickListener(new OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                PlanGroup group = groups.get(groupPosition);

                // Any group whose id is not "-1" returns false, so the list expands or collapses
                // it normally. The custom group, whose id loadPlanTree sets to "-1", consumes the
                // tap and opens a separate screen instead.
                if (!group.getId().equals("-1")) {
                    return false;
                }

                // Opens the screen listing further plans, passing the group's text as its caption.
                Intent intent = new Intent(MgmtFlupPlanActivity.this, MgmtMoreFlupPlanActivity.class);
                putCaptionExtra(intent, group.getText());
                startActivity(intent);
                return true;
            }
        });

        expandableListView.setOnChildClickListener(new OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                // The group position indexes groupChildren the same way it indexes groups, because
                // loadPlanTree builds both lists in step.
                EducationItem2 flupPlan = groupChildren.get(groupPosition).get(childPosition);

                if (flupPlan != null) {
                    Intent intent = new Intent(MgmtFlupPlanActivity.this, MgmtModifyPlanActivity.class);
                    // The model holds the id as a string; Integer.valueOf throws
                    // NumberFormatException if the id is not numeric.
                    putIntExtra(intent, "MGMT_PLAN_ID", Integer.valueOf(flupPlan.getId()));
                    startActivity(intent);
                }
                // Returns false even after a screen has been opened, so the click is not reported
                // as consumed.
                return false;
            }
        });

        expandableListView.setAdapter(adapter);

        // Example: with 3 groups and expandedGroup 5 left from a larger tree, the index resets to
        // 0 and group 0 expands. With no groups, nothing expands.
        if (groups.size() > 0) {
            if (expandedGroup < 0 || expandedGroup >= groups.size()) {
                expandedGroup = 0;
            }
            expandableListView.expandGroup(expandedGroup);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * 刷新随访计划树
     */
    private void loadPlanTree() {
        // A progress indicator is shown for every load, including pull-down refreshes; onFinished
        // hides it.
        showProgress(getStringRes(R.string.flup_loading));
        HttpApi.CmsApi.getVisitFlupPlansTree(new UploadCallback<String>() {

            @Override public void onSuccess(String response) {

                List<PlanGroup> items = ResponseParser.parsePlanGroups(response);

                // An empty parse result leaves groups, children and adapter untouched, so an empty
                // refresh keeps showing the previous tree.
                if (items.size() > 0) {
                    groups.clear();
                    groups.addAll(items);
                    // groupChildren is rebuilt alongside groups so index i means the same group in
                    // both lists; the adapter and the child-click listener rely on this pairing.
                    groupChildren.clear();

                    for (PlanGroup group : items) {
                        groupChildren.add(group.getChildren());
                    }

                    // Adds a local group with no children at the end of the tree; its id "-1"
                    // marks it for the group-click listener.
                    PlanGroup custom = new PlanGroup();
                    custom.setText(getStringRes(R.string.flup_custom_groupname));
                    custom.setId("-1");
                    groups.add(custom);
                    groupChildren.add(new ArrayList<EducationItem2>());

                    bindAdapter();
                }
            }

            @Override public void onError(String message) {
                showErrorDialog(message);
            }

            // Ends the loading indicator and both pull states, so a refresh gesture never stays
            // stuck in its loading state.
            @Override public void onFinished() {

                dismissLoadingDelayed();
                planListView.onPullDownRefreshComplete();
                planListView.onPullUpRefreshComplete();
            }
        });
    }

    /**
     * Only the positive button runs the trigger; the negative button just closes the dialog. The
     * message is set as HTML.
     */
    private void showConfirmDialog(String message, final Trigger trigger) {

        new ConfirmDialog(this, new ConfirmListener() {
            @Override public void onPositive() {
                if (trigger != null) trigger.handler();
            }

            @Override public void onNegative() {

            }
        }).setTitleText(getString(R.string.flup_opt_confirm_title))
          .setMessageHtml(message)
          .setPositiveHtml(getString(R.string.flup_opt_confirm_opt))
          .setNegativeHtml(getString(R.string.flup_opt_confirm_cancle))
          .show();
    }

    /**
     * Error dialog whose single acknowledge button only closes it; the message is set as HTML.
     */
    private void showErrorDialog(String message) {
        new AlertDialog2(this,
            new AlertDialog2.PositiveListener() {
                @Override public void onPositive() {}
            })
            .setTitleText(getString(R.string.flup_alert_error_caption))
            .setMessageHtml(message)
            .setPositiveText(getString(R.string.known))
            .show();
    }

    /**
     * 点击新增随访计划按钮
     *
     * @param v
     */
    @Event(R.id.bt_exbutton1)
    private void newPlan(View v) {
        // No MGMT_PLAN_ID extra is put, unlike the edit and copy paths that open the same editor.
        startActivity(new Intent(this, MgmtModifyPlanActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The search screen sets RESULT_OK when a copy or a detail change happened there, and the
        // whole tree is then reloaded.
        if (resultCode == Activity.RESULT_OK && requestCode == planRequestCode) {
            loadPlanTree();
        }
    }

    /**
     * Asks the server to copy the plan, then opens the editor on the returned new id with the copy
     * flag set. Responses are handled through runAfterDelay, and a copy that returns an id of 0 or
     * less opens nothing.
     */
    @Override
    public void onCopy(int groupPosition, int childPosition, PlanGroup group, final EducationItem2 child) {

        if (child != null) {
            showProgress(getStringRes(R.string.flup_mgmt_copy_ing));
            HttpApi.fetchCopiedNewPlanId(Integer.valueOf(child.getId()), new UploadCallback<String>() {

                @Override public void onSuccess(final String response) {

                    runAfterDelay(new Trigger() {
                        @Override public void handler() {
                            if (Boolean.valueOf(ResponseParser.isSucceed(response))) {
                                // parseData must yield the new numeric id; a non-numeric value
                                // throws NumberFormatException.
                                Integer planId = Integer.valueOf(ResponseParser.parseData(response));
                                if (planId > 0) {
                                    Intent intent = new Intent(MgmtFlupPlanActivity.this, MgmtModifyPlanActivity.class);
                                    putIntExtra(intent, "MGMT_PLAN_ID", planId);
                                    putBooleanExtra(intent, "MGMT_PLAN_ISCOPY", true);
                                    startActivity(intent);
                                }
                            } else {
                                showErrorDialog(ResponseParser.parseMsg(response));
                            }
                        }
                    });
                }

                @Override public void onError(String message) {
                    runAfterDelay(new Trigger() {
                        @Override public void handler() {
                            // The transport message is not shown; a fixed copy-failed text is used
                            // instead.
                            showErrorDialog(getStringRes(R.string.flup_mgmt_copy_failed));
                        }
                    });
                }

                @Override public void onFinished() {}
            });
        }
    }

    /**
     * Deletion starts only after the user confirms. A successful response reloads the whole tree
     * so the removed plan disappears.
     */
    @Override
    public void onDelete(int groupPosition, int childPosition, PlanGroup group, final EducationItem2 child) {

        if (child != null) {

            showConfirmDialog(getStringFormatted(R.string.flup_opt_confirm_deleteplan, child.getText()),
                new Trigger() {
                    @Override public void handler() {
                        showProgress(getStringRes(R.string.flup_mgmt_delete_ing));
                        HttpApi.deleteVisitFlupPlan(Integer.valueOf(child.getId()), new UploadCallback<String>() {

                            @Override public void onSuccess(String response) {

                                // A failed response shows the server's message, while a transport
                                // error shows a fixed delete-failed text.
                                if (Boolean.valueOf(ResponseParser.isSucceed(response))) {
                                    loadPlanTree();
                                } else {
                                    showErrorDialog(ResponseParser.parseMsg(response));
                                }
                            }

                            @Override public void onError(String message) {
                                showErrorDialog(getStringRes(R.string.flup_mgmt_delete_failed));
                            }

                            @Override public void onFinished() {
                                dismissLoadingDelayed();
                            }
                        });
                    }
                });
        }
    }

    /**
     * Nothing is reloaded on resume; the tree refreshes only through loadPlanTree's callers.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void initViews() {

        // Sets the title and button text, builds the search header and the pull-down refresh, and
        // then starts the first load.
        titleView.setText(getStringRes(R.string.flup_plan));

        newPlanButton.setText(getStringRes(R.string.flup_mgmt_newplan));

        searchHeader = new SearchBar(this, getStringRes(R.string.flup_search_flupplan));

        searchHeader.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent(MgmtFlupPlanActivity.this, MgmtFlupPlanSearchActivity.class);
                startActivityForResult(intent, planRequestCode);
            }
        });

        expandableListView = planListView.getRefreshableView();
        // The search bar is added as a header before the adapter is set in bindAdapter;
        // older ListView versions reject addHeaderView after setAdapter.
        expandableListView.addHeaderView(searchHeader);

        ListStyles.styleExpandableListView(expandableListView);

        planListView.setOnRefreshListener(new RefreshListener<ExpandableListView>() {
            @Override public void onPullDownToRefresh(RefreshBase<ExpandableListView> refreshView) {
                loadPlanTree();
            }

            // Pull-up does nothing, and scroll loading is turned off below, so only pull-down
            // refreshes the tree.
            @Override public void onPullUpToRefresh(RefreshBase<ExpandableListView> refreshView) {

            }
        });
        planListView.setScrollLoadEnabled(false);

        loadPlanTree();
    }
}
