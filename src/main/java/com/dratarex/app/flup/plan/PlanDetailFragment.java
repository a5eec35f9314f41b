/*
 * Lists the detail rows of one follow-up plan and lets the user add, edit, delete and view their
 * content. initViews reads the plan id and name, marks the hosting activity's intent as showing
 * the detail page, and wires pull-down refresh. It then calls bindAdapter, which creates the
 * adapter with its row callbacks and starts the first loadDetails. Add and edit both open the edit
 * activity with the same request code. onActivityResult saves the returned row and reloads, and a
 * successful delete also reloads. Each load writes the current row count back into the activity's
 * intent.
 */
package com.dratarex.app.flup.plan;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dratarex.app.followup.PlanSendAdapter;
import com.dratarex.app.base.BaseFragment;
import com.dratarex.app.flup.FlupPlanDetialEditeActivity;
import com.dratarex.app.flup.model.ContentItem;
import com.dratarex.app.flup.model.FlupPlanItem;
import com.dratarex.app.model.flup.detail.PostContentsA;
import com.dratarex.app.modules.wv2.WebViewActivity;
import com.dratarex.app.util.Callbacks;
import com.dratarex.app.util.ListStyles;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.dialog.AlertDialog2;
import com.dratarex.components.dialog.ConfirmDialog;
import com.dratarex.components.refreshview.RefreshBase;
import com.dratarex.components.refreshview.RefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_mgmt_plan_detail)
public class PlanDetailFragment extends BaseFragment {

    @ViewInject(R.id.listview)
    private RefreshListView planListView;

    @ViewInject(R.id.tv_detail_tips)
    private TextView tipsView;

    private PlanSendAdapter adapter;
    private ListView listView;

    private int planId;
    private List<FlupPlanItem> details = new ArrayList<>();

    /**
     * Add and edit share this code, so onActivityResult can tell them apart only by the position
     * extra, which add never sets.
     */
    private final int editRequestCode = 1;
    private String planName;

    /**
     * The trigger runs only on the positive button; the negative button does nothing, and a null
     * trigger makes confirming a no-op.
     */
    private void showConfirmDialog(String info, final Callbacks.Trigger trigger) {
        new ConfirmDialog(getActivity(), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onPositive() {
                if (trigger != null)
                    trigger.handler();
            }

            @Override
            public void onNegative() {
            }
        }).setTitleText(getString(R.string.flup_opt_confirm_title))
                .setMessageHtml(info)
                .setPositiveHtml(getString(R.string.flup_opt_confirm_opt))
                .setNegativeHtml(getString(R.string.flup_opt_confirm_cancle)).show();
    }

    @Event(R.id.btn_add)
    private void add(View view) {
        Intent intent = new Intent(getActivity(), FlupPlanDetialEditeActivity.class);
        // A null Bean and no position mark a new row. Unless the edit activity adds a position,
        // onActivityResult reads -1, and the reload after saving leaves the selection alone.
        putExtra(intent, "Bean", (Serializable) null);
        putExtra(intent, "FLUP_PLANNAME", planName);
        startActivityForResult(intent, editRequestCode);
    }

    private void bindAdapter() {
        adapter = new PlanSendAdapter(getActivity(), details, new PlanSendAdapter.PlanSendListener() {
            @Override
            public void delete(final FlupPlanItem item) {
                if (item != null) {
                    // The delete request starts only after the user confirms in the dialog.
                    String msg = getString(R.string.flup_opt_confirm_deleteplan_detail);
                    showConfirmDialog(msg, new Callbacks.Trigger() {
                        @Override
                        public void handler() {
                            showLoading(getString(R.string.flup_mgmt_delete_ing));
                            HttpApi.deleteVisitFlupPlanDetail(item.getPlanDetailId(), new UploadCallback<String>() {
                                @Override
                                public void onSuccess(final String response) {
                                    runDelayed(new Callbacks.Trigger() {
                                        @Override
                                        public void handler() {
                                            // A successful delete reloads and scrolls to the top
                                            // (position 0); a server refusal shows the returned
                                            // message and leaves the rows as they are.
                                            if (Boolean.valueOf(ResponseParser.isSucceed(response)))
                                                loadDetails(0);
                                            else
                                                showErrorDialog(ResponseParser.parseMsg(response));
                                        }
                                    });
                                }

                                @Override
                                public void onError(String error) {
                                    runDelayed(new Callbacks.Trigger() {
                                        @Override
                                        public void handler() {
                                            showErrorDialog(getString(R.string.flup_mgmt_delete_failed));
                                        }
                                    });
                                }

                                @Override
                                public void onFinished() {
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void edite(int position, FlupPlanItem item) {
                if (item != null) {
                    Intent intent = new Intent(getActivity(), FlupPlanDetialEditeActivity.class);
                    putExtra(intent, "Bean", item);
                    // The row's position is passed along so that, after saving, loadDetails can
                    // scroll back to the edited row.
                    putExtra(intent, "FLUP_ITEMPOSITION", position);
                    putExtra(intent, "FLUP_PLANNAME", planName);
                    startActivityForResult(intent, editRequestCode);
                }
            }

            @Override
            public void onViewContent(ContentItem item) {
                if (item != null) {
                    // A row without a stored URL has its URL resolved from the article id and
                    // content type; if the resolved URL is empty, nothing opens.
                    if (TextUtils.isEmpty(item.getContentUrl())) {
                        HttpApi.fetchCmsOrSubjectInfoUrl(item.getArticleId(), item.getContentType(), new UploadCallback<String>() {
                            @Override
                            public void onSuccess(String response) {
                                String url = ResponseParser.parseData(response);
                                if (!TextUtils.isEmpty(url)) {
                                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                                    putExtra(intent, "WEBVIEW_LOAD_TYPE", 0);
                                    putExtra(intent, "WEBVIEW_LOAD_URL", url);
                                    startActivity(intent);
                                }
                            }

                            @Override
                            public void onError(String error) {
                                showToast(getString(R.string.flup_view_failed));
                            }
                        });
                    } else {
                        // Both branches open the same web page activity with load type 0; only the
                        // source of the URL differs.
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        putExtra(intent, "WEBVIEW_LOAD_TYPE", 0);
                        putExtra(intent, "WEBVIEW_LOAD_URL", item.getContentUrl());
                        startActivity(intent);
                    }
                }
            }
        });
        listView.setAdapter(adapter);

        // The first load runs only after the adapter exists, because the success handler calls
        // notifyDataSetChanged on it.
        loadDetails(0);
    }

    private void loadDetails(final int position) {
        showLoading(getString(R.string.flup_loading));
        HttpApi.CmsApi.getVisitFlupPlanDetailByPlanId(planId, new UploadCallback<String>() {
            @Override
            public void onSuccess(final String response) {
                List<FlupPlanItem> list = ResponseParser.parseFollowUpTasks(response);
                // Every parsed result replaces the rows. An empty result clears the list.
                if (list != null) {
                    details.clear();
                    details.addAll(list);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String error) {
            }

            @Override
            public void onFinished() {
                // The cleanup sits in onFinished rather than onSuccess, so it does not depend on
                // the response being parsed.
                planListView.onPullDownRefreshComplete();
                planListView.onPullUpRefreshComplete();
                dismissLoadingDelayed();
                // A negative position, such as -1 after adding a row, skips the scroll; 0 after a
                // delete or refresh goes to the top.
                if (position >= 0) {
                    listView.setSelection(position);
                }

                //记录随访计划详情数
                Activity activity = getActivity();
                if (activity != null) {
                    // The count is stored on the hosting activity's intent, where code holding
                    // that activity can read it; a fragment with no activity skips this.
                    putExtra(activity.getIntent(), "MGMT_PLAN_DETAIL_COUNT", details.size());
                }
            }
        });
    }

    private void showErrorDialog(String msg) {
        new AlertDialog2(getActivity(), new AlertDialog2.PositiveListener() {
            @Override
            public void onPositive() {
            }
        }).setTitleText(getString(R.string.flup_alert_error_caption))
                .setMessageHtml(msg)
                .setPositiveText(getString(R.string.known))
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes and cancelled edits are ignored; a null Bean also
        // returns here without saving.
        if (resultCode == Activity.RESULT_OK && requestCode == editRequestCode) {
            final int itemPosition = data.getIntExtra("FLUP_ITEMPOSITION", -1);
            final FlupPlanItem item = (FlupPlanItem) data.getSerializableExtra("Bean");
            if (item == null) return;

            // The returned row is tied to this plan before saving, whatever plan id it carried.
            item.setPlanId(planId);
            showLoading(getString(R.string.flup_save_processing));
            //保存
            PostContentsA postContents = new PostContentsA();
            // An id of zero or less marks a new row and is sent as an empty string; for example, 0
            // becomes "" and 17 becomes "17".
            postContents.setDetailId(item.getPlanDetailId() <= 0 ? "" : String.valueOf(item.getPlanDetailId()));
            postContents.setInfo(item);
            postContents.setContents(item.getContents());
            HttpApi.saveFlupContents(postContents, new UploadCallback<String>() {
                @Override
                public void onSuccess(final String response) {
                    runDelayed(new Callbacks.Trigger() {
                        @Override
                        public void handler() {
                            // On success the list is reloaded and scrolled to the edited row's
                            // position; a server refusal shows the returned message instead.
                            if (Boolean.valueOf(ResponseParser.isSucceed(response)))
                                loadDetails(itemPosition);
                            else
                                showErrorDialog(ResponseParser.parseMsg(response));
                        }
                    });
                }

                @Override
                public void onError(String error) {
                    runDelayed(new Callbacks.Trigger() {
                        @Override
                        public void handler() {
                            showErrorDialog(getString(R.string.flup_mgmt_save_failed));
                        }
                    });
                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    @Override
    public void initViews() {
        // planId must be read before bindAdapter, because every load uses it.
        planId = getIntegerExtra("MGMT_PLAN_ID");

        planName = getStringExtra("MGMT_PLAN_PLANNAME");
        //记录当前是详情界面
        putExtra(getActivity().getIntent(), "MGMT_PLAN_DETAIL_PAGE", true);

        tipsView.setText(getString(R.string.flup_mgmt_write_detail, planName));

        // listView must be set before bindAdapter, which attaches the adapter to it.
        listView = planListView.getRefreshableView();
        ListStyles.styleListView(listView);

        planListView.setOnRefreshListener(new RefreshBase.RefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(RefreshBase<ListView> refreshView) {
                loadDetails(0);
            }

            @Override
            public void onPullUpToRefresh(RefreshBase<ListView> refreshView) {

            }
        });
        // Only pull-down refresh is used; the pull-up handler is empty and scroll loading is
        // switched off.
        planListView.setScrollLoadEnabled(false);

        bindAdapter();
    }
}
