/*
 * Shows the current user's evaluations as a paged list with pull-down refresh, pull-up load-more
 * and a summary line. initViews configures the ListView and calls setupList, which binds an
 * adapter to the shared evaluations list and triggers the first refresh. refresh resets the paging
 * state and clears the list before loadEvaluations fetches page pageIndex. Each successful page is
 * appended to the same list the adapter reads, and the pull view's has-more flag decides whether
 * loadMore may fetch again.
 */
package com.dratarex.app.modules.personal;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.util.TimeUtil;
import com.dratarex.app.adapter.EvaluateAdapter;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.model.AppContext;
import com.dratarex.app.model.DoctorEvaluation;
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

@ContentView(R.layout.activity_personal_evaluate)
public class EvaluateActivity extends BaseActivity {

    @ViewInject(value = R.id.tv_caption, parentId = R.id.captionview)
    private TextView captionView;
    @ViewInject(R.id.tv_summary)
    private TextView summaryView;
    @ViewInject(R.id.refreshview_evaluate)
    private RefreshListView refreshList;
    private ListView listView;
    private EvaluateAdapter adapter;
    /**
     * Owned by this activity and shared by reference with the adapter, so it is changed in place
     * with clear or addAll, followed by notifyDataSetChanged.
     */
    private List<DoctorEvaluation> evaluations;

    private String caption;

    public EvaluateActivity() {
        evaluations = new ArrayList<>();
        caption = "";
    }

    private void loadEvaluations() {
        if (AppContext.getUserSession() != null) {

            HttpApi.fetchEvaluates("", pageIndex, pageSize, new UploadCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    List<DoctorEvaluation> _evaluations = ResponseParser.parseDoctorEvaluations(result);
                    if (_evaluations != null) {
                        // A null parse leaves pageIndex and the has-more flag untouched; a
                        // non-null list, even an empty one, advances the page.
                        pageIndex++;
                        if (_evaluations.size() > 0) {
                            evaluations.addAll(_evaluations);
                            adapter.notifyDataSetChanged();
                            // A full page means more may follow: with a pageSize of 10, 10 items
                            // keep load-more on, while 7 or 0 turn it off.
                            if (_evaluations.size() == pageSize) {
                                refreshList.setHasMoreData(true);
                            } else {
                                refreshList.setHasMoreData(false);
                            }
                        } else {
                            refreshList.setHasMoreData(false);
                        }
                    }

                    String summary;
                    // The count is of evaluations loaded so far, not a server total, so it grows
                    // as more pages arrive.
                    if (evaluations.size() > 0) {
                        summary = getResources().getString(R.string.t_personal_evaluation_summary1) + String.
                                valueOf(evaluations.size()) + getResources().getString(R.string.t_personal_evaluation_summary2);
                    } else {
                        summary = getResources().getString(R.string.t_no_evaluatecontent);
                    }
                    summaryView.setText(summary);
                }

                @Override
                public void onError(String result) {
                }

                @Override
                public void onFinished() {
                    // Stops both pull indicators, whichever direction started the load.
                    refreshList.onPullDownRefreshComplete();
                    refreshList.onPullUpRefreshComplete();
                    refreshList.setLastUpdatedLabel(TimeUtil.getCurrentTime());
                }
            });
        }

    }

    private void startFirstLoad() {
        showLoading();
        refresh("");
        // The loading overlay is dismissed on a delay rather than when the request returns.
        dismissLoadingDelayed();
    }

    private void setupList() {
        adapter = new EvaluateAdapter(getBaseContext(), evaluations);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            }
        });
        listView.setAdapter(adapter);
        refreshList.setOnRefreshListener(new RefreshBase.RefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(RefreshBase<ListView> refreshView) {
                refresh("");
            }

            @Override
            public void onPullUpToRefresh(RefreshBase<ListView> refreshView) {
                EvaluateActivity.this.loadMore();
            }
        });
        refreshList.setPullLoadEnabled(true);
        refreshList.setLastUpdatedLabel(TimeUtil.getCurrentTime());
        startFirstLoad();
    }

    public void loadMore() {
        // Guarded by the has-more flag that the last page response set, so pulling up after a
        // short page fetches nothing.
        if (refreshList != null && refreshList.isHasMoreData()) {
            loadEvaluations();
        }
    }

    public void refresh(String name) {
        if (refreshList != null) {
            // Re-enabled before reloading because an earlier pass may have switched it off at the
            // end of the data.
            refreshList.setHasMoreData(true);
        }
        pageIndex = 0;
        evaluations.clear();
        // pageNumber is taken from the now-empty list, so it becomes 0.
        pageNumber = evaluations.size();
        // The adapter is still null if refresh runs before setupList has built it.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        this.loadEvaluations();
    }

    @Override
    public void initViews() {
        pageIndex = 0;
        caption = getStringExtra("Caption");
        captionView.setText(caption);
        listView = refreshList.getRefreshableView();
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setHorizontalScrollBarEnabled(false);
        listView.setVerticalScrollBarEnabled(true);
        setupList();
    }
}
