/*
 * Shows a paged, pull-to-refresh list of referrals from HttpApi.fetchCliRequests and mirrors the
 * number of loaded rows in a badge on HuiZhenReplyActivity. reload resets paging, clears records
 * and starts the first request, while loadMore asks for the next page only while the list reports
 * more data. Both go through loadRecords, whose callback drops replies from before the latest
 * reload by comparing a captured loadToken. Tapping a row opens HuiZhenReceiveDetailActivity for a
 * result, and an OK result with this fragment's request code reloads the list.
 */
package com.dratarex.app.modules.personal.zhuanzhen_huizhen;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.common.util.TimeUtil;
import com.dratarex.app.adapter.ReferralAdapter;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.base.BaseFragment;
import com.dratarex.app.model.Referral;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.refreshview.RefreshBase;
import com.dratarex.components.refreshview.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.layout_refreshlistview_view)
public class HuiZhenPendingFragment extends BaseFragment {

    /**
     * Tags the detail screen started from a row, so onActivityResult can tell its result apart
     * from results with any other code.
     */
    private final int requestCode = 2;

    @ViewInject(R.id.layout_common_norecrod)
    private View emptyView;

    @ViewInject(R.id.listview_records)
    private RefreshListView refreshListView;

    private ListView listView;
    private ReferralAdapter adapter;

    /**
     * Holds every row loaded since the last reload. The adapter is built from it, and onFinished
     * uses its size for the empty view and the badge.
     */
    private List<Referral> records = new ArrayList<>();

    // incremented on each reset so replies to earlier requests are ignored
    private int loadToken;

    private void loadRecords() {
        // If reload runs while this request is in flight, loadToken moves on, and the late reply
        // is ignored by every callback, including the badge update.
        final int token = loadToken;

        // pageIndex advances only after a non-empty page, so an empty or failed reply leads to the
        // same request next time.
        HttpApi.fetchCliRequests(1, 0, pageIndex, pageSize, new UploadCallback<String>() {
            @Override
            public void onError(String message) {
                if (token != loadToken) return;
                // The reply can arrive after the fragment has left its activity, when
                // getActivity() is null, and the toast is then skipped.
                if (getActivity() != null) {
                    showToast(message);
                }
            }

            @Override
            public void onFinished() {
                if (token != loadToken) return;

                // records was cleared in reload, so the empty view shows if this load added
                // nothing.
                emptyView.setVisibility(records.size() > 0 ? View.GONE : View.VISIBLE);

                // Pull-down reloads and pull-up loads share this callback, so both indicators are
                // closed instead of working out which gesture started the request.
                refreshListView.onPullDownRefreshComplete();
                refreshListView.onPullUpRefreshComplete();
                refreshListView.setLastUpdatedLabel(TimeUtil.getLastUpdatedTime());

                // The badge shows records.size(), meaning the rows loaded so far and not a server
                // total. With pageSize of 10, two full pages make it read 20 even if more
                // exist.
                if (HuiZhenReplyActivity.instance != null) {
                    // The badge is hidden at zero rows, so an empty or failed first load leaves it
                    // hidden, as reload set it.
                    HuiZhenReplyActivity.instance.goingCountView.setVisibility(records.size() > 0 ? View.VISIBLE : View.GONE);
                    HuiZhenReplyActivity.instance.goingCountView.setText(String.valueOf(records.size()));
                }
            }

            @Override
            public void onSuccess(String result) {
                if (token != loadToken) return;

                List<Referral> referrals = ResponseParser.parseReferralList(result);

                if (referrals.size() > 0) {

                    // Example: with pageSize of 10, pages of 10 and then 4 leave pageIndex at 2
                    // and records at 14.
                    pageIndex++;

                    records.addAll(referrals);

                    adapter.notifyDataSetChanged();

                    // a full page means more records may follow
                    if (referrals.size() == pageSize) {
                        refreshListView.setHasMoreData(true);
                    } else {
                        // A short page, such as 7 when pageSize is 10, ends pull-up loading.
                        refreshListView.setHasMoreData(false);
                    }

                } else {
                    // An empty page also turns off pull-up loading, and loadMore then sends
                    // nothing until a load started by reload returns a full page.
                    refreshListView.setHasMoreData(false);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // Only an OK result triggers a reload. A cancelled detail screen keeps the current rows
        // and paging.
        if (resultCode == Activity.RESULT_OK) {
            if (reqCode == requestCode) {
                reload();
            }
        }
    }

    @Override
    public void initViews() {

        // refreshListView is filled by xUtils view injection, so this must run after the layout
        // has been injected.
        listView = refreshListView.getRefreshableView();
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setHorizontalScrollBarEnabled(false);
        listView.setVerticalScrollBarEnabled(true);
        listView.setDivider(getResources().getDrawable(R.color.pagebj));

        adapter = new ReferralAdapter(getActivity(), records);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                final Referral item = records.get(position);

                if (item != null) {

                    Intent intent = new Intent(getActivity(), HuiZhenReceiveDetailActivity.class);
                    putExtra(intent, "Bean", item);

                    // Started for a result with requestCode, so onActivityResult reloads once the
                    // detail screen reports RESULT_OK.
                    startActivityForResult(intent, requestCode);
                }
            }
        });

        refreshListView.setOnRefreshListener(new RefreshBase.RefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(RefreshBase<ListView> refreshView) {
                reload();
            }

            @Override
            public void onPullUpToRefresh(RefreshBase<ListView> refreshView) {
                loadMore();
            }
        });

        refreshListView.setPullLoadEnabled(true);
        refreshListView.setLastUpdatedLabel(TimeUtil.getLastUpdatedTime());
        reload();
    }

    public void reload() {
        // Hidden at once so the previous count is not shown while the new first page loads.
        if (HuiZhenReplyActivity.instance != null)
            HuiZhenReplyActivity.instance.goingCountView.setVisibility(View.GONE);

        if (refreshListView != null) {
            refreshListView.doPullRefreshing();
        }

        pageIndex = 0;
        // Bumped before loadRecords so that the new request captures the new token and earlier
        // replies no longer match.
        loadToken++;
        records.clear();
        // reload is public and can run before initViews has created the adapter.
        if (adapter != null) adapter.notifyDataSetChanged();

        loadRecords();
    }

    public void loadMore() {
        // A pull-up after a short or empty page, or before injection, sends no request.
        if (refreshListView != null && refreshListView.isHasMoreData()) {
            loadRecords();
        }
    }

}
