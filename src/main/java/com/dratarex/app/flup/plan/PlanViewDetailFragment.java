/*
 * Shows a follow-up plan's detail rows read-only; viewing a row's content is the only row action.
 * initViews reads the plan id, sets up the list and pull-down refresh, and then calls bindAdapter.
 * bindAdapter builds the adapter with delete and edit callbacks that do nothing, hides the row
 * operations and starts the first loadDetails. Tapping a row's content opens it in the web page
 * activity, and a row with no URL has its URL resolved first.
 */
package com.dratarex.app.flup.plan;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.ListView;

import com.dratarex.app.followup.PlanSendAdapter;
import com.dratarex.app.base.BaseFragment;
import com.dratarex.app.flup.model.ContentItem;
import com.dratarex.app.flup.model.FlupPlanItem;
import com.dratarex.app.modules.wv2.WebViewActivity;
import com.dratarex.app.util.ListStyles;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.refreshview.RefreshBase;
import com.dratarex.components.refreshview.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_mgmt_planview_detail)
public class PlanViewDetailFragment extends BaseFragment {

    @ViewInject(R.id.listview)
    private RefreshListView planListView;

    private PlanSendAdapter adapter;
    private ListView listView;

    private int planId;
    private List<FlupPlanItem> details = new ArrayList<>();

    private final int editRequestCode = 1;

    private void bindAdapter() {
        adapter = new PlanSendAdapter(getActivity(), details, new PlanSendAdapter.PlanSendListener() {
            // Delete and edit do nothing here; setShowOperations(false) below hides their controls
            // in the adapter.
            @Override
            public void delete(final FlupPlanItem item) {

            }

            @Override
            public void edite(int position, FlupPlanItem item) {

            }

            @Override
            public void onViewContent(ContentItem item) {
                if (item != null) {
                    // A row with no stored URL has its URL fetched from the article id and content
                    // type; if the fetched URL is empty, nothing opens.
                    if (android.text.TextUtils.isEmpty(item.getContentUrl())) {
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
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        putExtra(intent, "WEBVIEW_LOAD_TYPE", 0);
                        putExtra(intent, "WEBVIEW_LOAD_URL", item.getContentUrl());
                        startActivity(intent);
                    }
                }
            }
        });
        adapter.setShowOperations(false);

        listView.setAdapter(adapter);

        // The first load runs after the adapter is attached, because each successful load notifies
        // it.
        loadDetails(0);
    }

    private void loadDetails(final int position) {
        showLoading(getString(R.string.flup_loading));
        HttpApi.CmsApi.getVisitFlupPlanDetailByPlanId(planId, new UploadCallback<String>() {
            @Override
            public void onSuccess(final String response) {
                List<FlupPlanItem> list = ResponseParser.parseFollowUpTasks(response);
                // Unlike the editable detail screen, rows are replaced only when the parse gives
                // at least one item, so an empty result leaves the last rows showing.
                if (list.size() > 0) {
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
                // The refresh indicators and loading view are reset in onFinished, not onSuccess,
                // so the reset does not depend on the response being parsed.
                planListView.onPullDownRefreshComplete();
                planListView.onPullUpRefreshComplete();
                dismissLoadingDelayed();
                // Every call here passes 0, so each finished load scrolls the list back to the
                // top.
                if (position >= 0) {
                    listView.setSelection(position);
                }
            }
        });
    }

    @Override
    public void initViews() {
        // planId must be read before bindAdapter starts the first load.
        planId = getIntegerExtra("MGMT_PLAN_ID");

        // listView must be set before bindAdapter attaches the adapter.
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
        // Only pull-down refresh reloads; scroll loading is off and the pull-up handler is empty.
        planListView.setScrollLoadEnabled(false);

        bindAdapter();
    }
}
