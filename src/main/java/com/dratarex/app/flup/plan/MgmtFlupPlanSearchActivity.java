/*
 * Searches follow-up plans by title and lists the matches. Tapping a match opens the editor when
 * the item allows editing, and otherwise opens a read-only detail screen started for a result. The
 * adapter shares the results list, which searchPlans clears and refills. A new search runs after
 * the detail screen returns RESULT_OK, or when the user comes back after a copy. needsRefresh
 * drives the re-search in onResume, and resultChanged makes close report RESULT_OK so the calling
 * plan tree reloads.
 */
package com.dratarex.app.flup.plan;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratarex.app.followup.plan.PlanSearchAdapter;
import com.dratarex.app.followup.plan.PlanSearchAdapter.CopyListener;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.flup.model.EducationItem2;
import com.dratarex.app.util.Callbacks.Trigger;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.NeverScrollListView;
import com.dratarex.components.dialog.AlertDialog2;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 *
 * 搜索随访计划
 *
 */
@ContentView(R.layout.activity_mgmt_commom_search)
public class MgmtFlupPlanSearchActivity extends BaseActivity implements CopyListener {

    @ViewInject(R.id.tv_caption)
    private TextView titleView;
    /**
     * 输出列表
     */
    @ViewInject(R.id.listview_search_result)
    private NeverScrollListView resultList;
    @ViewInject(R.id.tv_search)
    private EditText searchInput;
    @ViewInject(R.id.btn_search)
    private LinearLayout searchButton;

    /**
     * Request code for the detail screen; only a RESULT_OK under this code leads to a re-search.
     */
    private final int searchRequestCode = 545;

    private PlanSearchAdapter adapter;

    /**
     * Set after a successful copy or a changed detail screen, and read only in close to decide
     * whether to report RESULT_OK.
     */
    private boolean resultChanged;
    /**
     * Set when a copy opens the editor, so the search reruns once in onResume when the user comes
     * back; it is cleared before the rerun.
     */
    private boolean needsRefresh;

    /**
     * Owned here and given to the adapter in initViews; every change must be followed by
     * notifyDataSetChanged to show up.
     */
    private List<EducationItem2> results = new ArrayList<EducationItem2>();

    /**
     * Started for a result so that a change made on the detail screen can trigger a re-search
     * here.
     */
    private void openDetail(EducationItem2 data) {

        if (data != null) {
            Intent intent = new Intent(this, MgmtMoreFlupPlanViewActivity.class);
            putIntExtra(intent, "MGMT_PLAN_ID", Integer.valueOf(data.getId()));
            startActivityForResult(intent, searchRequestCode);
        }
    }

    /**
     * Opened with startActivity, so returning from the editor does not pass through
     * onActivityResult.
     */
    private void openEdit(EducationItem2 data) {

        if (data != null) {
            Intent intent = new Intent(this, MgmtModifyPlanActivity.class);
            putIntExtra(intent, "MGMT_PLAN_ID", Integer.valueOf(data.getId()));
            startActivity(intent);
        }
    }

    /**
     * Hides the keyboard and asks the server for a copy of the plan. On a positive new id, it
     * marks this list and the caller for refresh and opens the editor in copy mode.
     */
    @Override
    public void onCopy(int position, final EducationItem2 flupPlan) {

        hideKeyboard();
        if (flupPlan != null) {

            showProgress(getStringRes(R.string.flup_mgmt_copy_ing));
            HttpApi.fetchCopiedNewPlanId(Integer.valueOf(flupPlan.getId()), new UploadCallback<String>() {

                @Override public void onSuccess(final String response) {

                    runAfterDelay(new Trigger() {
                        @Override public void handler() {
                            if (Boolean.valueOf(ResponseParser.isSucceed(response))) {
                                Integer planId = Integer.valueOf(ResponseParser.parseData(response));
                                if (planId > 0) {
                                    // Both flags are set only when a positive id came back, so a
                                    // failed copy changes neither.
                                    resultChanged = true;
                                    needsRefresh = true;
                                    Intent intent = new Intent(MgmtFlupPlanSearchActivity.this, MgmtModifyPlanActivity.class);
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
                            showErrorDialog(getStringRes(R.string.flup_mgmt_copy_failed));
                        }
                    });
                }

                @Override public void onFinished() {}
            });
        }
    }

    /**
     * Clears the old results at once and disables the button until the request finishes, so
     * searches do not overlap. Results are appended and redrawn together after a delay, and a
     * null parse leaves the list empty.
     */
    private void searchPlans(String keyword) {

        showProgress(getStringRes(R.string.flup_searching));
        // Re-enabled in onFinished after the delay, whatever the outcome of the request.
        searchButton.setEnabled(false);
        results.clear();
        adapter.notifyDataSetChanged();

        HttpApi.CmsApi.getVisitFlupPlanListByTitle(keyword, new UploadCallback<String>() {

            @Override public void onSuccess(String response) {

                final List<EducationItem2> data = ResponseParser.parsePlanGroupChildren(response);
                runAfterDelay(new Trigger() {
                    @Override public void handler() {
                        if (data != null) {
                            results.addAll(data);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            // The transport error message is shown as-is, unlike the fixed text used when a copy
            // fails.
            @Override public void onError(final String message) {

                runAfterDelay(new Trigger() {
                    @Override public void handler() {
                        showErrorDialog(message);
                    }
                });
            }

            @Override public void onFinished() {

                runAfterDelay(new Trigger() {
                    @Override public void handler() {
                        searchButton.setEnabled(true);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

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

    @Event(R.id.btn_search)
    private void search(View v) {
        hideKeyboard();
        // The keyword is trimmed, and an empty keyword is still sent to the server.
        searchPlans(searchInput.getText().toString().trim());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A detail screen returning RESULT_OK reruns the last typed keyword and marks the caller
        // for refresh.
        if (resultCode == Activity.RESULT_OK && requestCode == searchRequestCode) {
            resultChanged = true;

            results.clear();
            adapter.notifyDataSetChanged();

            searchPlans(searchInput.getText().toString().trim());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resuming after a copy reruns the current keyword, so the new plan shows in the results.
        if (needsRefresh) {
            needsRefresh = false;
            results.clear();
            adapter.notifyDataSetChanged();
            searchPlans(searchInput.getText().toString().trim());
        }
    }

    @Override
    public void initViews() {

        titleView.setText(getStringRes(R.string.flup_search_flupplan));

        // The adapter gets the results list itself, so clear and addAll calls on it appear after
        // notifyDataSetChanged.
        adapter = new PlanSearchAdapter(this, results);
        adapter.setCopyListener(this);

        resultList.setAdapter(adapter);

        resultList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                hideKeyboard();
                EducationItem2 data = (EducationItem2) resultList.getItemAtPosition(position);
                if (data != null) {
                    // isCanEdit decides the target: the editor for editable plans, and otherwise
                    // the detail screen, which is started for a result.
                    if (data.isCanEdit()) {
                        openEdit(data);
                    } else {
                        openDetail(data);
                    }
                }
            }
        });
    }

    @Override
    public void close() {

        // RESULT_OK with an empty intent is set only when resultChanged is true; the plan tree
        // screen reloads on it.
        if (resultChanged) {
            setResult(RESULT_OK, new Intent());
        }
        super.close();
    }
}
