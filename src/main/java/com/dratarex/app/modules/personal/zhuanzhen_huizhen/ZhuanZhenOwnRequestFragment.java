/*
 * Shows a paged, pull-to-refresh list of referrals from HttpApi.fetchMyCliRequests with leading
 * arguments 0 and 1, and opens a tapped row in ZhuanZhenReceiveDetailActivity with both the
 * completed and own-request extras set. reload resets paging, clears records and bumps loadToken,
 * then calls loadRecords, while loadMore calls it only while more data is reported. Each callback
 * compares its captured token with loadToken to drop stale replies. Unlike the sibling lists, a
 * failed load keeps the empty view hidden, using a flag kept on the request's own callback.
 */
package com.dratarex.app.modules.personal.zhuanzhen_huizhen;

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
public class ZhuanZhenOwnRequestFragment extends BaseFragment {

    @ViewInject(R.id.layout_common_norecrod)
    private View emptyView;

    @ViewInject(R.id.listview_records)
    private RefreshListView refreshListView;

    private ListView listView;
    private ReferralAdapter adapter;

    private List<Referral> records = new ArrayList<>();

    // incremented on each reset so replies to earlier requests are ignored
    private int loadToken;

    private void loadRecords() {
        final int token = loadToken;

        // pageIndex moves on only after a non-empty page, so an empty or failed reply repeats the
        // same request.
        HttpApi.fetchMyCliRequests(0, 1, pageIndex, pageSize, new UploadCallback<String>() {
            // Each loadRecords call creates a new callback, so this flag belongs to one request
            // and starts false.
            private boolean failed;

            @Override
            public void onError(String message) {
                if (token != loadToken) return;
                // Example: if the first load after reload fails, records is empty and failed is
                // true, so onFinished keeps the empty view hidden and the toast reports the error.
                failed = true;
                if (getActivity() != null) {
                    showToast(message);
                }
            }

            @Override
            public void onFinished() {
                if (token != loadToken) return;

                // reload cleared records beforehand, so the empty view shows if this load
                // succeeded and added nothing.
                emptyView.setVisibility(records.size() > 0 || failed ? View.GONE : View.VISIBLE);

                // Pull-down and pull-up loads share this callback, so both indicators are closed.
                refreshListView.onPullDownRefreshComplete();
                refreshListView.onPullUpRefreshComplete();
                refreshListView.setLastUpdatedLabel(TimeUtil.getLastUpdatedTime());
            }

            @Override
            public void onSuccess(String result) {
                if (token != loadToken) return;

                List<Referral> referrals = ResponseParser.parseReferralList(result);

                if (referrals.size() > 0) {

                    // Example: with pageSize of 10, pages of 10 and then 6 leave pageIndex at 2
                    // and records at 16.
                    pageIndex++;

                    records.addAll(referrals);

                    adapter.notifyDataSetChanged();

                    // a full page means more records may follow
                    if (referrals.size() == pageSize) {
                        refreshListView.setHasMoreData(true);
                    } else {
                        // A short page, such as 7 when pageSize is 10, is treated as the last
                        // one.
                        refreshListView.setHasMoreData(false);
                    }

                } else {
                    // After an empty page loadMore sends nothing until a load started by reload
                    // returns a full page.
                    refreshListView.setHasMoreData(false);
                }
            }
        });
    }

    @Override
    public void initViews() {

        // refreshListView comes from xUtils view injection and must be injected before this runs.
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

                // position indexes records directly, the list the adapter was built from.
                final Referral item = records.get(position);

                if (item != null) {

                    Intent intent = new Intent(getActivity(), ZhuanZhenReceiveDetailActivity.class);
                    putExtra(intent, "Bean", item);

                    putExtra(intent, "ZZ_HZ_COMPLETED", true);
                    // Both flags are set for rows in this list. The pending own-request list sets
                    // only the second.
                    putExtra(intent, "ZZ_HZ_ISOWN_REQUEST", true);

                    // Started without a result, so returning from the detail screen leaves this
                    // list unchanged.
                    startActivity(intent);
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
        if (refreshListView != null) {
            refreshListView.doPullRefreshing();
        }

        pageIndex = 0;
        // Bumped before loadRecords so the new request carries the new token and older replies are
        // ignored.
        loadToken++;
        records.clear();
        // reload is public and may run before initViews has created the adapter.
        if (adapter != null) adapter.notifyDataSetChanged();

        loadRecords();
    }

    public void loadMore() {
        // A pull-up before injection, or after a short or empty page, sends no request.
        if (refreshListView != null && refreshListView.isHasMoreData()) {
            loadRecords();
        }
    }

}
