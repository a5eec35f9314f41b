/*
 * Shows a paged, pull-to-refresh list of completed referral records and opens a detail screen when
 * a record is tapped. initViews wires up the list, the adapter and the refresh listener, then
 * calls reload. reload resets paging and records and starts loadRecords; pull-up goes through
 * loadMore, which asks for the next page only while the list still reports more data. Each request
 * captures loadToken, and every callback returns early once reload has bumped it, so a late reply
 * never adds rows or touches the views of a newer load.
 */
package com.dratarex.app.modules.personal.zhuanzhen_huizhen;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.common.util.TimeUtil;
import com.dratarex.app.adapter.ReferralAdapter;
import com.dratarex.app.base.BaseFragment;
import com.dratarex.app.model.Referral;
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

/**
 * 说明：已完成的
 */
@ContentView(R.layout.layout_refreshlistview_view)
public class HuizhenCompletedListFragment extends BaseFragment {
    @ViewInject(R.id.listview_records)
    private RefreshListView refreshListView;
    @ViewInject(R.id.layout_common_norecrod)
    private View emptyView;

    private ListView listView;
    private ReferralAdapter adapter;

    /**
     * Backs the adapter built in initViews; each change here is followed by notifyDataSetChanged
     * so the list redraws.
     */
    private List<Referral> records = new ArrayList<Referral>();

    // incremented on each reset so replies to earlier requests are ignored
    private int loadToken;

    private void loadRecords() {
        final int token = loadToken;
        // pageIndex counts the pages loaded since the last reset and is passed with pageSize
        // on each request.
        HttpApi.fetchMyCliRequests(1, 1, pageIndex, pageSize, new UploadCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Only reload changes loadToken, so a pull-up request made after a reload passes
                // this check while pull-ups from before that reload are dropped.
                if (token != loadToken) return;
                List<Referral> items = ResponseParser.parseReferralList(result);
                // pageIndex advances only on a non-empty page. A page shorter than pageSize,
                // or an empty one, turns load-more off.
                if (items.size() > 0) {
                    pageIndex += 1;
                    records.addAll(items);

                    adapter.notifyDataSetChanged();

                    // With pageSize 10, a full page of 10 keeps load-more on and returns before
                    // the fall-through. A page of 4 adds its rows and moves pageIndex, say from 1
                    // to 2, then falls through and turns load-more off.
                    if (items.size() == pageSize) {
                        refreshListView.setHasMoreData(true);
                        return;
                    }
                }

                refreshListView.setHasMoreData(false);
            }

            @Override
            public void onError(String message) {
                if (token != loadToken) return;
                // The toast needs a host activity; while the fragment is detached the message is
                // dropped.
                if (getActivity() != null) {
                    showToast(message);
                }
            }

            @Override
            public void onFinished() {
                if (token != loadToken) return;
                // Runs after success and error alike, so a failed first page leaves the empty view
                // showing.
                emptyView.setVisibility(records.size() > 0 ? View.GONE : View.VISIBLE);

                // Both completions are called because this one callback serves pull-down reloads
                // and pull-up loads.
                refreshListView.onPullDownRefreshComplete();
                refreshListView.onPullUpRefreshComplete();
                refreshListView.setLastUpdatedLabel(TimeUtil.getCurrentTime());
            }
        });
    }

    @Override
    public void initViews() {
        listView = refreshListView.getRefreshableView();
        listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        listView.setHorizontalScrollBarEnabled(false);
        listView.setVerticalScrollBarEnabled(true);
        listView.setDivider(getResources().getDrawable(R.color.pagebj));
        adapter = new ReferralAdapter(getActivity(), records);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Referral bean = records.get(position);
                if (bean != null) {
                    // Opens the detail screen flagged as completed and as the user's own request,
                    // started without a result, so nothing here reloads when it closes.
                    Intent intent = new Intent(getActivity(), HuiZhenReceiveDetailActivity.class);
                    putExtra(intent, "Bean", bean);
                    putExtra(intent, "ZZ_HZ_COMPLETED", true);
                    putExtra(intent, "ZZ_HZ_ISOWN_REQUEST", true);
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
        refreshListView.setLastUpdatedLabel(TimeUtil.getCurrentTime());

        reload();
    }

    public void reload() {
        if (refreshListView != null) {
            // Turns load-more back on before clearing, so pull-up works again after an earlier
            // short or empty page. The null check covers a call made before the view is bound.
            refreshListView.setHasMoreData(true);
        }

        pageIndex = 0;
        // Bumping the token before the new request makes callbacks from any request still in
        // flight return early.
        loadToken++;
        records.clear();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        loadRecords();
    }

    public void loadMore() {
        // Does nothing once a short or empty page has turned load-more off, until reload turns it
        // back on.
        if (refreshListView != null && refreshListView.isHasMoreData()) {
            loadRecords();
        }
    }
}
