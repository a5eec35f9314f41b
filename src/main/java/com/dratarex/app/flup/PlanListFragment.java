/*
 * Lists education content grouped by category in a pull-to-refresh expandable list, and opens the
 * chosen item so it can be sent to patients. loadCategories fetches the category tree and copies
 * it into groups and a parallel childItems list. bindAdapter then builds a fresh adapter and its
 * listeners, keeping only one group expanded at a time. A child tap opens the item in a web view
 * and remembers it in selectedItem; when that screen returns RESULT_OK in send mode, the item goes
 * through FlupSendDialog to the patients held by SelectPlupPlanActivity. A tap on a group whose
 * isloaded() is false opens the more-education screen instead, and RESULT_OK from that screen
 * finishes the host activity.
 */
package com.dratarex.app.flup;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.dratarex.app.followup.PlanExpandableAdapter;
import com.dratarex.app.base.BaseFragment;
import com.dratarex.app.dialog.FlupSendDialog;
import com.dratarex.app.flup.model.EducationItem2;
import com.dratarex.app.flup.model.PlanGroup;
import com.dratarex.app.flup.model.Patient;
import com.dratarex.app.util.ListStyles;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.modules.wv2.WebViewActivity;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.dialog.AlertDialog2;
import com.dratarex.components.refreshview.RefreshBase;
import com.dratarex.components.refreshview.RefreshExpandableListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_plup_plan)
public class PlanListFragment extends BaseFragment {
    @ViewInject(R.id.grouplistview_plup_plan)
    private RefreshExpandableListView refreshList;
    private ExpandableListView expandableList;
    private PlanExpandableAdapter groupAdapter;
    private List<PlanGroup> groups = new ArrayList<>();
    /**
     * childItems.get(i) holds the children of groups.get(i); loadCategories rebuilds both together
     * so the indices stay aligned for the child click lookup.
     */
    private List<List<EducationItem2>> childItems = new ArrayList<>();
    /**
     * -1 means no group recorded yet; bindAdapter replaces any out-of-range value with 0.
     */
    private int expandedGroup = -1; // 当前展开的组
    /**
     * Set on each child tap and read in onActivityResult when the web view returns, to know which
     * item to send.
     */
    private EducationItem2 selectedItem;

    /**
     * The two request codes route results in onActivityResult: the web view result may send
     * selectedItem, while the more-education result finishes the host activity.
     */
    private final int webViewRequestCode = 0x0110;
    private final int finishRequestCode = 0x0122;

    @Override
    public void initViews() {
        expandableList = refreshList.getRefreshableView();
        ListStyles.styleExpandableListView(expandableList);
        // Pull-down reloads the whole tree; pull-up has an empty handler, and scroll loading is
        // disabled below.
        refreshList.setOnRefreshListener(new RefreshBase.RefreshListener<ExpandableListView>() {
            @Override
            public void onPullDownToRefresh(RefreshBase<ExpandableListView> refreshView) {
                loadCategories();
            }

            @Override
            public void onPullUpToRefresh(RefreshBase<ExpandableListView> refreshView) {
                // 加载更多：不支持
            }
        });
        refreshList.setScrollLoadEnabled(false);
        loadCategories();
    }

    private void loadCategories(){
        showLoading(getString(R.string.flup_loading));
        HttpApi.CmsApi.getCmsCategoryTree(new UploadCallback<String>() {
            @Override
            public void onError(String error) {
                showToast(error);
            }

            @Override
            public void onFinished() {
                dismissLoadingDelayed();
                // Both refresh indicators are reset here together with the loading dialog, so a
                // pull-down that started this request leaves its refreshing state.
                refreshList.onPullDownRefreshComplete();
                refreshList.onPullUpRefreshComplete();
            }

            @Override
            public void onSuccess(String response) {
                List<PlanGroup> tree = ResponseParser.parsePlanGroups(response);
                // An empty tree keeps the current groups and adapter; otherwise both lists are
                // replaced and the adapter is rebuilt.
                if (tree.size() > 0){
                    groups.clear();
                    groups.addAll(tree);
                    childItems.clear();
                    for (PlanGroup g : tree) {
                        childItems.add(g.getChildren());
                    }
                    bindAdapter();
                }
            }
        });
    }

    /**
     * Each call creates a new adapter and registers the three listeners again, replacing the
     * earlier ones on the same list view.
     */
    private void bindAdapter(){
        groupAdapter = new PlanExpandableAdapter(getActivity(), groups, childItems, 1);
        expandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Gives accordion behaviour: when a different, in-range group was open, it is
                // collapsed before expandedGroup moves to the new position. Example: with group 0
                // open, expanding group 2 collapses 0 and stores 2.
                if (expandedGroup >= 0 && expandedGroup < groups.size()) {
                    if (expandedGroup != groupPosition) {
                        if (expandedGroup >= 0 && expandedGroup != groupPosition) {
                            expandableList.collapseGroup(expandedGroup);
                        }
                    }
                }
                expandedGroup = groupPosition;
            }
        });
        expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
                PlanGroup item = groups.get(groupPosition);
                if (item != null){
                    // Returning false lets ExpandableListView expand or collapse a loaded group as
                    // usual. For any other group the click is consumed with true, so the group
                    // does not expand, and the more-education screen opens with the group position
                    // and current patient list.
                    if (item.isloaded()) return false;
                    Intent intent = new Intent(getActivity(), MorePatientEducationActivity.class);
                    putExtra(intent, "WEBVIEW_LOAD_FLUP_SENDMODE", true);
                    putCaptionExtra(intent, item.getText());
                    putExtra(intent, "WEBVIEW_LOAD_FLUP_USESENDTAG",
                            getBooleanExtra("WEBVIEW_LOAD_FLUP_USESENDTAG", false));
                    putExtra(intent, "EDUCATION_GROUP_NO", groupPosition);
                    putExtra(intent, "PATIENT_LIST", SelectPlupPlanActivity.instance.getPatients());
                    startActivityForResult(intent, finishRequestCode);
                }
                return true;
            }
        });
        expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                // The item is looked up through the parallel childItems list, which must match the
                // groups the adapter was built with.
                selectedItem = childItems.get(groupPosition).get(childPosition);
                if (selectedItem != null) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    putExtra(intent, "WEBVIEW_LOAD_TYPE",
                            0);
                    putExtra(intent, "WEBVIEW_LOAD_URL",
                            selectedItem.getUrl());
                    putExtra(intent, "WEBVIEW_LOAD_FLUP_USESENDTAG",
                            getBooleanExtra("WEBVIEW_LOAD_FLUP_USESENDTAG", false));
                    putExtra(intent, "WEBVIEW_LOAD_FLUP_SENDMODE", true);
                    startActivityForResult(intent, webViewRequestCode);
                }
                return false;
            }
        });
        expandableList.setAdapter(groupAdapter);
        if (groups.size() > 0) {
            // A stored index outside the new group count falls back to 0. Example: expandedGroup 3
            // after a reload that returns two groups becomes 0, so the first group opens.
            if (expandedGroup < 0 || expandedGroup >= groups.size()) expandedGroup = 0;
            expandableList.expandGroup(expandedGroup);
        }
        groupAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK){
            // The send flow runs only when the web view's returned intent carries
            // WEBVIEW_LOAD_FLUP_SENDMODE set to true.
            if (requestCode == webViewRequestCode &&
                    intent.getBooleanExtra("WEBVIEW_LOAD_FLUP_SENDMODE", false)){
                // A missing selection or a missing selection screen ends handling silently,
                // without a toast.
                if (selectedItem == null) return;
                if (SelectPlupPlanActivity.instance == null) return;
                final List<Patient> patients = SelectPlupPlanActivity.instance.getPatients();
                // A null or empty patient list only shows the select-patient toast, and the send
                // dialog is not opened.
                if (patients == null || patients.size() <= 0){
                    showToast(getString(R.string.flup_selectpatient));
                } else {
                    new FlupSendDialog(getActivity(), selectedItem, patients, new FlupSendDialog.ResultCallback() {
                        @Override
                        public void onResult(final boolean success, String message) {
                            // The title follows the send outcome, and the message returned by the
                            // send is shown as HTML.
                            String title = success ? getString(R.string.flup_send_success) : getString(R.string.flup_send_failed);
                            new AlertDialog2(getActivity(), new AlertDialog2.PositiveListener() {
                                @Override
                                public void onPositive() {
                                    // Confirming a successful send calls finish() on getActivity(). Only the
                                    // failure dialog can be cancelled.
                                    if (success) getActivity().finish();
                                }
                            }).setTitleText(title)
                                    .setCancelableOption(!success)
                                    .setMessageHtml(message).show();
                        }
                    }).show();
                }
            }

            // Any accepted result from the more-education screen also calls finish() on getActivity().
            if (finishRequestCode == requestCode){
                getActivity().finish();
            }
        }
    }
}
