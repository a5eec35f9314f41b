/*
 * Shows one inpatient's follow-up plans in a pull-to-refresh expandable list and turns the
 * adapter's row callbacks into server calls or screen launches. initViews reads the patient,
 * styles the list and calls loadPlans. loadPlans fetches the plan tree, rebuilds the parallel
 * plans and planDetails lists and passes them to setupListView. Send, stop, cancel and restore go
 * through HttpApi and show their outcome after runDelayed as a toast or an error dialog before
 * reloading. Edit and add open PersonalFlupPlanModifyActivity and reload when it returns
 * RESULT_OK. Stop and cancel first ask for confirmation through showConfirmDialog.
 */
package com.dratarex.app.flup;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import com.dratarex.app.followup.PlanSendAdapter2;
import com.dratarex.app.base.BaseFragment;
import com.dratarex.app.flup.model.ContentItemB;
import com.dratarex.app.flup.model.FlupPlan;
import com.dratarex.app.flup.model.FlupPlanDetail;
import com.dratarex.app.flup.model.Patient;
import com.dratarex.app.modules.wv2.WebViewActivity;
import com.dratarex.app.util.Callbacks.Trigger;
import com.dratarex.app.util.ListStyles;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.dialog.AlertDialog2;
import com.dratarex.components.dialog.ConfirmDialog;
import com.dratarex.components.refreshview.RefreshBase;
import com.dratarex.components.refreshview.RefreshExpandableListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Lists one inpatient's follow-up plans as expandable groups and handles the row actions from
 * PlanSendAdapter2. Every action that changes a plan on the server reloads the whole tree through
 * loadPlans.
 */
@ContentView(R.layout.fragment_plup_plan)
public class InpatientFlupPlanFragment extends BaseFragment implements PlanSendAdapter2.PlanActionListener {

    @ViewInject(R.id.view)
    public View rootView;

    @ViewInject(R.id.grouplistview_plup_plan)
    private RefreshExpandableListView refreshListView;//计划组容器

    private ExpandableListView listView;

    private PlanSendAdapter2 adapter;//计划组与子项适配器

    private List<FlupPlan> plans = new ArrayList<>();//计划列表

    private List<List<FlupPlanDetail>> planDetails = new ArrayList<>();//计划子项列表

    /**
     * Index of the one group kept open, -1 until the first load. It survives reloads, so
     * setupListView reopens the same position unless the new list is too short.
     */
    private int expandedGroup = -1;

    private Patient patient;

    /**
     * Assigned in initViews, so it refers to the most recently initialised instance.
     */
    public static InpatientFlupPlanFragment instance;

    /**
     * Shared by onEdit and onAddDetail. onActivityResult reloads the plans only for this code
     * together with RESULT_OK.
     */
    private final int requestCode = 0x13;

    @Override
    public void initViews() {
        instance = this;
        // The patient is read once, when the view is set up. If it is null, loadPlans never
        // loads anything and the list stays empty.
        patient = PatientFlupDetailActivity.currentPatient;
        listView = refreshListView.getRefreshableView();
        ListStyles.styleExpandableListView(listView);
        // Only pull-down refresh is used, and it reloads the full tree through loadPlans.
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setOnRefreshListener(new RefreshBase.RefreshListener<ExpandableListView>() {
            @Override
            public void onPullDownToRefresh(RefreshBase<ExpandableListView> refreshView) {
                loadPlans();
            }

            @Override
            public void onPullUpToRefresh(RefreshBase<ExpandableListView> refreshView) {
            }
        });
        //底部加个分割View
        View view = new View(getActivity());
        // Blank 225-pixel spacer after the last row, in the page background colour. It is added
        // once here, before setupListView sets any adapter, so reloads never stack extra footers.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 225);
        view.setBackgroundResource(R.color.pagebj);
        view.setLayoutParams(params);
        listView.addFooterView(view);
        loadPlans();
    }


    /**
     * 重载上拉下拉后的刷新
     */
    public void loadPlans() {
        // Without a patient there is no info id to query, so no loading indicator or request is
        // started.
        if (patient == null) return;
        showLoading(getString(R.string.flup_loading));
        //加载随访计划树
        HttpApi.CmsApi.getInPatientFlupPlanList(patient.getInfoId(), new UploadCallback<String>() {
            @Override
            public void onSuccess(String result) {
                List<FlupPlan> list = ResponseParser.parseFlupPlans(result);
                // An empty response clears the plans and details already on screen.
                if (list != null) {
                    plans.clear();
                    plans.addAll(list);
                    planDetails.clear();
                    // planDetails is rebuilt in the same order as plans, so planDetails.get(i)
                    // holds the children of plans.get(i). The adapter receives both lists and
                    // relies on this alignment.
                    for (FlupPlan group : list) {
                        planDetails.add(group.getDetail());
                    }
                    setupListView();
                }
            }

            @Override
            public void onFinished() {
                // Ends the loading indicator and any pull-down refresh in progress once the
                // request is over.
                dismissLoadingDelayed();
                refreshListView.onPullDownRefreshComplete();
                refreshListView.onPullUpRefreshComplete();
            }

            @Override
            public void onError(String ex) {
            }
        });
    }


    /**
     * 组装随访计划树与列表UI
     */
    private void setupListView() {
        // A new adapter is built over the same list objects on every load, and both listeners are
        // set again each time.
        adapter = new PlanSendAdapter2(getActivity(), plans, planDetails);
        adapter.setListener(this);
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapses the previously open group before recording the new one, so at most one
                // group stays expanded. Example: with group 2 open, expanding group 0 collapses
                // group 2 and sets expandedGroup to 0. The bounds check skips the collapse when a
                // reload left fewer groups than the stored index.
                if (expandedGroup >= 0 && expandedGroup < plans.size()) {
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
                // Returning false marks the click as not handled. Row actions reach this fragment
                // through the PlanActionListener callbacks instead.
                return false;
            }
        });
        listView.setAdapter(adapter);
        if (plans.size() > 0) {
            // Falls back to the first group when nothing was open yet or the stored index is past
            // the end. For example, expandedGroup 4 with 3 plans reopens group 0. expandGroup then
            // fires the listener above with the same index, so nothing is collapsed.
            if (expandedGroup < 0 || expandedGroup >= plans.size()) {
                expandedGroup = 0;
            }
            listView.expandGroup(expandedGroup);
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * 发送计划子项动作响应与处理
     */
    private void sendPlanDetail(FlupPlanDetail detail) {
        // The request needs both the detail's plan id and the patient's med id; otherwise nothing
        // happens.
        if (detail != null && patient != null) {
            showLoading(getString(R.string.flup_opt_ing));
            //远程标记计划子项状态为“已发送”
            HttpApi.sendPatientFlupPlanNow(Integer.valueOf(patient.getMedId()), detail.getPntPlanId(),
                    new UploadCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            // The outcome is shown through runDelayed rather than at once. A
                            // response that reports failure shows the server message in an error
                            // dialog.
                            runDelayed(new Trigger() {
                                @Override
                                public void handler() {
                                    if (ResponseParser.isSucceed(result)) {
                                        showToast(getString(R.string.flup_opt_succed));
                                    } else {
                                        showErrorDialog(ResponseParser.parseMsg(result));
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(String ex) {
                            // On a failed request the loading indicator is dismissed here and a
                            // generic failure toast is shown.
                            dismissLoadingDelayed();
                            showToast(getString(R.string.flup_opt_error));
                        }

                        @Override
                        public void onFinished() {
                            // Reloads the plan tree once the request finishes, so the shown status
                            // comes from the server rather than from local state.
                            loadPlans();
                        }

                    });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 计划子项发送
     *
     * @param groupPos 计划组下标
     * @param childPos 子项下标
     * @param group    计划组数据
     * @param child    子项数据
     */
    @Override
    public void onSend(int groupPos, int childPos, FlupPlan group, FlupPlanDetail child) {
        // Send and re-send issue the same request, and the group and positions are not used.
        sendPlanDetail(child);
    }

    /**
     * 计划子项重新发送
     */
    @Override
    public void onReSend(int groupPos, int childPos, FlupPlan group, FlupPlanDetail child) {
        sendPlanDetail(child);
    }

    /**
     * 计划子项编辑动作响应与处理
     */
    @Override
    public void onEdit(int groupPos, int childPos, FlupPlan group, FlupPlanDetail child) {
        // Only the group is checked; the chosen detail goes along as a second extra.
        if (group != null) {
            Intent intent = new Intent(getActivity(), PersonalFlupPlanModifyActivity.class);
            putExtra(intent, "PLAN_PATIENTFLUPPLAN", group);
            putExtra(intent, "PLAN_PATIENTFLUPPLAN_DETAIL", child);
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 中止计划
     */
    @Override
    public void onStopPlan(int groupPos, final FlupPlan group) {
        if (group != null) {
            // The confirmation text is a format string filled with the plan name.
            String msg = getString(R.string.flup_opt_confirm_stopplan, group.getPlanName());
            Trigger worker = new Trigger() {
                @Override
                public void handler() {
                    showLoading(getString(R.string.flup_opt_ing));
                    // Stops the whole plan by its getPntPId, not a single detail. The list reloads
                    // only when the response reports success.
                    HttpApi.stopPatientFlupPlan(group.getPntPId(), new UploadCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            runDelayed(new Trigger() {
                                @Override
                                public void handler() {
                                    if (ResponseParser.isSucceed(result)) {
                                        showToast(getString(R.string.flup_opt_succed));
                                        loadPlans();
                                    } else {
                                        String msg = ResponseParser.parseMsg(result);
                                        showErrorDialog(msg);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(String ex) {
                            dismissLoadingDelayed();
                            showToast(getString(R.string.flup_opt_error));
                        }
                    });
                }
            };
            //弹框确认
            showConfirmDialog(msg, worker);
        }
    }

    /**
     * 查看内容
     */
    @Override
    public void onViewContent(ContentItemB contentItem) {
        // An item that carries its own article URL opens directly in WebViewActivity. Otherwise
        // the URL is first fetched from the server by article id and content type.
        if (contentItem != null) {
            if (TextUtils.isEmpty(contentItem.getArticleUrl())) {
                HttpApi.fetchCmsOrSubjectInfoUrl(contentItem.getArticleId(), contentItem.getContentType(), new UploadCallback<String>() {
                    @Override
                    public void onError(String message) {
                        showToast(getActivity().getResources().getString(R.string.flup_view_failed));
                    }

                    @Override
                    public void onSuccess(String response) {
                        String msg = ResponseParser.parseData(response);
                        // The parsed data field is the URL to load. If it is empty, no page opens
                        // and no message is shown.
                        if (!TextUtils.isEmpty(msg)) {
                            Intent intent = new Intent(getActivity(), WebViewActivity.class);
                            putExtra(intent, "WEBVIEW_LOAD_TYPE", 0);
                            putExtra(intent, "WEBVIEW_LOAD_URL", msg);
                            startActivity(intent);
                        }
                    }
                });
            } else {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                putExtra(intent, "WEBVIEW_LOAD_TYPE", 0);
                putExtra(intent, "WEBVIEW_LOAD_URL", contentItem.getArticleUrl());
                startActivity(intent);
            }
        }
    }

    /**
     * Restores one plan detail by its getPntPlanId without asking for confirmation, unlike stop
     * and cancel. The list reloads only on success.
     */
    @Override
    public void onBackToSend(int groupPos, int childPos, FlupPlan group, final FlupPlanDetail child) {
        if (child != null) {
            showLoading(getString(R.string.flup_opt_ing));
            HttpApi.recoverPatientFlupPlan(child.getPntPlanId(), new UploadCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    runDelayed(new Trigger() {
                        @Override
                        public void handler() {
                            if (ResponseParser.isSucceed(result)) {
                                showToast(getString(R.string.flup_opt_succed));
                                loadPlans();
                            } else {
                                String msg = ResponseParser.parseMsg(result);
                                showErrorDialog(msg);
                            }
                        }
                    });
                }

                @Override
                public void onError(String ex) {
                    dismissLoadingDelayed();
                    showToast(getString(R.string.flup_opt_error));
                }
            });
        }
    }


    /**
     * 拉回计划子项
     */
    @Override
    public void onCancel(int groupPos, int childPos, final FlupPlan group, final FlupPlanDetail child) {
        if (child != null && group != null) {
            // Cancels a single detail, but the confirmation text names its plan. Both the group
            // and the child must be present.
            String msg = getString(R.string.flup_opt_confirm_cancleplan, group.getPlanName());
            Trigger worker = new Trigger() {
                @Override
                public void handler() {
                    showLoading(getString(R.string.flup_opt_ing));
                    HttpApi.cancelPatientFlupPlan(child.getPntPlanId(), new UploadCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            runDelayed(new Trigger() {
                                @Override
                                public void handler() {
                                    if (ResponseParser.isSucceed(result)) {
                                        showToast(getString(R.string.flup_opt_succed));
                                        loadPlans();
                                    } else {
                                        String msg = ResponseParser.parseMsg(result);
                                        showErrorDialog(msg);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(String ex) {
                            dismissLoadingDelayed();
                            showToast(getString(R.string.flup_opt_error));
                        }
                    });
                }
            };
            //弹框确认
            showConfirmDialog(msg, worker);
        }
    }

    @Override
    public void onAddDetail(int position, FlupPlan group) {
        // Opens the same modify screen as onEdit with only the plan extra. It shares requestCode,
        // so a RESULT_OK return reloads the list.
        if (group != null) {
            Intent intent = new Intent(getActivity(), PersonalFlupPlanModifyActivity.class);
            putExtra(intent, "PLAN_PATIENTFLUPPLAN", group);
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 查看
     */
    @Override
    public void onShowSendReturn(String title, ContentItemB contentItem) {
        if (contentItem != null) {
            // Opens FlupContentReturnActivity for the item's content id, captioned with the given
            // title.
            Intent intent = new Intent(getActivity(), FlupContentReturnActivity.class);
            putCaptionExtra(intent, title);
            putExtra(intent, "FLUP_FAQ_CONTENTID", contentItem.getContentId());
            startActivity(intent);
        }
    }

    /**
     * 确认框
     */
    private void showConfirmDialog(String title, final Trigger worker) {
        // worker runs only on the positive button; the negative button just closes the dialog. The
        // message is set as HTML, so markup in the formatted text is rendered.
        new ConfirmDialog(getActivity(), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onPositive() {
                if (worker != null) {
                    worker.handler();
                }
            }

            @Override
            public void onNegative() {
            }
        }).setTitleText(getString(R.string.flup_opt_confirm_title))
                .setMessageHtml(title)
                .setPositiveHtml(getString(R.string.flup_opt_confirm_opt))
                .setNegativeHtml(getString(R.string.flup_opt_confirm_cancle))
                .show();
    }


    /**
     * Shows the server message as HTML under a fixed error caption, with one acknowledge button
     * that does nothing else.
     */
    private void showErrorDialog(String title) {
        new AlertDialog2(getActivity(), new AlertDialog2.PositiveListener() {
            @Override
            public void onPositive() {

            }
        }).setTitleText(getString(R.string.flup_alert_error_caption))
                .setMessageHtml(title)
                .setPositiveText(getString(R.string.known))
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity ac = getActivity();
        // Any other result or request code, including a cancelled edit, leaves the list as it is.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == this.requestCode) {
                loadPlans();
            }
        }
    }
}
