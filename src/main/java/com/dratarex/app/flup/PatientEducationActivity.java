/*
 * Shows education categories as an expandable list built from the CMS category tree, and lets the
 * user open an item and then return it or send it, depending on the mode the caller asked for.
 * initViews reads the select and send flags and the patient list from the intent. loadCategories
 * then fetches the tree, refills the index-aligned groups and groupChildren lists, and calls
 * bindAdapter. Tapping a child opens its URL in WebViewActivity, and tapping a group that is not
 * loaded opens MorePatientEducationActivity for that group. Both screens report back through
 * onActivityResult, which returns the chosen item, opens a send dialog for the patients, or passes
 * on the group screen's result and finishes.
 */
package com.dratarex.app.flup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.dialog.FlupSendDialog;
import com.dratarex.app.followup.PlanExpandableAdapter;
import com.dratarex.app.flup.model.EducationItem2;
import com.dratarex.app.flup.model.PlanGroup;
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
 * 患者宣教分类列表
 */
@ContentView(R.layout.fragment_plup_plan)
public class PatientEducationActivity extends BaseActivity {

    @ViewInject(R.id.tv_caption)
    private TextView captionText;

    @ViewInject(R.id.grouplistview_plup_plan)
    private RefreshExpandableListView refreshList;

    /**
     * Inner list of refreshList, assigned in initViews; it is null until then, so bindAdapter must
     * not run earlier.
     */
    private ExpandableListView expandableList;
    private PlanExpandableAdapter adapter;
    /**
     * groups and groupChildren stay index-aligned, so groupChildren.get(i) is the child list of
     * groups.get(i); loadCategories rebuilds both together, and the adapter is given these same
     * list objects.
     */
    private List<PlanGroup> groups = new ArrayList<PlanGroup>();
    private List<List<EducationItem2>> groupChildren = new ArrayList<List<EducationItem2>>();

    /**
     * Last child tapped; onActivityResult reads it when the web view returns, so it must be set
     * before that result arrives.
     */
    private EducationItem2 selectedItem;

    /**
     * Position of the single open group, -1 when none; it is kept across reloads so the same group
     * can be reopened.
     */
    private int expandedGroup = -1;

    private List<Patient> patientList;
    /**
     * Both codes are constant variables, which lets them serve as case labels in onActivityResult.
     */
    private final int webRequestCode = 17;
    private final int educationRequestCode = 34;
    /**
     * Set once in initViews from intent extras; if both are true, select mode wins, because every
     * check tests it first and uses else-if for send mode.
     */
    private boolean selectMode = false;
    private boolean sendMode = false;

    /**
     * Called after each successful load; builds a new adapter over the shared lists and attaches
     * the listeners again before setting it.
     */
    private void bindAdapter() {
        adapter = new PlanExpandableAdapter(this, groups, groupChildren, 1);
        expandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapses the previously open group so only one stays expanded; the size check
                // skips a stale index left over from a longer earlier list.
                if (expandedGroup >= 0 && expandedGroup < groups.size() &&
                        expandedGroup != groupPosition) {
                    if (expandedGroup != groupPosition)
                        expandableList.collapseGroup(expandedGroup);
                }
                expandedGroup = groupPosition;
            }
        });
        expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                PlanGroup group = groups.get(groupPosition);
                if (group != null) {
                    // Returning false for a loaded group lets the list expand or collapse it on
                    // its own.
                    if(group.isloaded()){
                        return false;
                    }else {
                        // An unloaded group opens on its own screen, which receives the group
                        // index, the patients and the active mode flag; returning true below stops
                        // the list from expanding it.
                        Intent intent = new Intent(PatientEducationActivity.this, MorePatientEducationActivity.class);
                        putCaptionExtra(intent, group.getText());
                        putIntExtra(intent, "EDUCATION_GROUP_NO", groupPosition);
                        putListExtra(intent, "PATIENT_LIST", patientList);
                        if (selectMode) {
                            putBooleanExtra(intent, "WEBVIEW_LOAD_FLUP_SELECTMODE", selectMode);
                        } else if (sendMode) {
                            putBooleanExtra(intent, "WEBVIEW_LOAD_FLUP_SENDMODE", sendMode);
                        }
                        startActivityForResult(intent, educationRequestCode);
                    }
                }
                return true;
            }
        });
        expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                selectedItem = groupChildren.get(groupPosition).get(childPosition);

                if (selectedItem != null) {
                    Intent intent = new Intent(PatientEducationActivity.this, WebViewActivity.class);
                    putIntExtra(intent, "WEBVIEW_LOAD_TYPE", 0);
                    putStringExtra(intent, "WEBVIEW_LOAD_URL", selectedItem.getUrl());
                    if (selectMode) {
                        putBooleanExtra(intent, "WEBVIEW_LOAD_FLUP_SELECTMODE", selectMode);
                    } else if (sendMode) {
                        putBooleanExtra(intent, "WEBVIEW_LOAD_FLUP_SENDMODE", sendMode);
                    }

                    // The web view's answer comes back under webRequestCode and is handled
                    // together with selectedItem in onActivityResult.
                    startActivityForResult(intent, webRequestCode);
                }

                return false;
            }
        });
        expandableList.setAdapter(adapter);
        // Reopens the remembered group, or the first one when the index no longer fits; for
        // example, expandedGroup 3 after a reload that returns two groups becomes 0.
        if (groups.size() > 0) {
            if (expandedGroup < 0 || expandedGroup >= groups.size()) {
                expandedGroup = 0;
            }
            expandableList.expandGroup(expandedGroup);
        }
        adapter.notifyDataSetChanged();
    }

    private void loadCategories() {
        showProgress(getString(R.string.flup_loading));
        HttpApi.CmsApi.getCmsCategoryTree(new UploadCallback<String>() {
            @Override
            public void onSuccess(String result) {
                List<PlanGroup> loadedGroups = ResponseParser.parsePlanGroups(result);
                // An empty parse leaves the current list and adapter as they were.
                if (loadedGroups.size() > 0) {
                    groups.clear();
                    groups.addAll(loadedGroups);
                    groupChildren.clear();
                    for (PlanGroup group : loadedGroups) {
                        groupChildren.add(group.getChildren());
                    }
                    bindAdapter();
                }
            }

            @Override
            public void onError(String message) {
                showToast(message);
            }

            @Override
            public void onFinished() {
                // Once the request completes, ends the loading display and the refresh indicators
                // for both pull directions.
                dismissLoadingDelayed();
                refreshList.onPullDownRefreshComplete();
                refreshList.onPullUpRefreshComplete();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Cancelled results are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // The web view reports under the same extra key whether the user confirmed; only
                // the key for this screen's own mode is read, so the other state stays false.
                case webRequestCode:
                    if (selectedItem != null) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        boolean selectState = false;
                        boolean sendState = false;
                        if (selectMode) {
                            selectState = data.getBooleanExtra("WEBVIEW_LOAD_FLUP_SELECTMODE", false);
                        } else if (sendMode) {
                            sendState = data.getBooleanExtra("WEBVIEW_LOAD_FLUP_SENDMODE", false);
                        }
                        // In select mode the item is handed back to the caller under "FLUP_PLAN".
                        if (selectState) {
                            bundle.putSerializable("FLUP_PLAN", selectedItem);
                            intent.putExtras(bundle);
                            setResult(RESULT_OK, intent);
                            close();
                        } else if (sendState) {
                            // Send mode needs recipients; without a patient list the screen shows
                            // a toast and closes.
                            if (patientList == null) {
                                showToast(getStringRes(R.string.flup_nopatient));
                                finish();
                                return;
                            }
                            new FlupSendDialog(this, selectedItem, patientList, new FlupSendDialog.ResultCallback() {
                                @Override
                                public void onResult(final boolean success, final String msg) {
                                    // The result dialog can be cancelled only after a failure;
                                    // after a success, its positive button closes this screen.
                                    String resultTitle = getString(success ? R.string.flup_send_success : R.string.flup_send_failed);
                                    new AlertDialog2(PatientEducationActivity.this, new AlertDialog2.PositiveListener() {
                                        @Override
                                        public void onPositive() {
                                            if (success) finish();
                                        }
                                    }).setTitleText(resultTitle).setCancelableOption(!success).setMessageHtml(msg).show();
                                }
                            }).show();
                        }
                    }
                    break;
                // The group screen has already produced the final result, so it is passed up
                // unchanged.
                case educationRequestCode:
                    setResult(RESULT_OK, data);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void initViews() {
        captionText.setText(getStringRes(R.string.flup_type_flup_doc_select));

        // Flags and patients must be read before loadCategories, because the listeners set up
        // later copy them into the intents they start.
        selectMode = getBooleanExtra("WEBVIEW_LOAD_FLUP_SELECTMODE", false);
        sendMode = getBooleanExtra("WEBVIEW_LOAD_FLUP_SENDMODE", false);
        patientList = getIntegerListExtra("PATIENT_LIST");

        expandableList = refreshList.getRefreshableView();
        ListStyles.styleExpandableListView(expandableList);
        refreshList.setOnRefreshListener(new RefreshBase.RefreshListener<ExpandableListView>() {
            @Override
            public void onPullDownToRefresh(RefreshBase<ExpandableListView> refreshView) {
                loadCategories();
            }

            // Pull-up does nothing, and scroll loading is turned off below, so only a pull-down
            // reloads.
            @Override
            public void onPullUpToRefresh(RefreshBase<ExpandableListView> refreshView) {

            }
        });
        refreshList.setScrollLoadEnabled(false);
        loadCategories();
    }
}
