/*
 * Shows a paged, pull-to-refresh list of the user's own referral requests, and reloads it when a
 * detail screen opened from it returns RESULT_OK. Paging and stale-reply handling match
 * loadRecords: reload resets pageIndex, clears records and bumps loadToken. Each callback ignores
 * replies whose token is old, and loadMore asks for another page only while more data is flagged.
 * initViews also stores the fragment in the static currentInstance, which onDestroy clears only if
 * it still points to this fragment.
 */
package com.dratarex.app.modules.personal.zhuanzhen_huizhen;

import android.app.Activity;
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

@ContentView(R.layout.layout_refreshlistview_view)
public class HuizhenRequestListFragment extends BaseFragment {
    @ViewInject(R.id.listview_records)
    private RefreshListView refreshListView;
    @ViewInject(R.id.layout_common_norecrod)
    private View emptyView;

    private ListView listView;
    private ReferralAdapter adapter;
    /**
     * Passed as the first argument of fetchMyCliRequests.
     */
    private final int type = 1;

    private List<Referral> records = new ArrayList<Referral>();

    /**
     * Set in initViews and cleared in onDestroy. It stays pointing to a newer instance if one
     * replaced it before this one was destroyed.
     */
    public static HuizhenRequestListFragment currentInstance;

    // incremented on each reset so replies to earlier requests are ignored
    private int loadToken;

    private void loadRecords() {
        final int token = loadToken;
        // Uses the same paging as the completed list. pageIndex counts loaded pages since the last
        // reset, and pageSize is compared with each reply's size.
        HttpApi.fetchMyCliRequests(type, 0, pageIndex, pageSize, new UploadCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A reply from before the latest reload stops here, so it neither adds rows nor
                // changes pageIndex.
                if (token != loadToken) return;
                List<Referral> items = ResponseParser.parseReferralList(result);
                // An empty or short page turns load-more off, and pageIndex advances only when
                // items arrive.
                if (items.size() > 0) {
                    pageIndex += 1;
                    records.addAll(items);

                    adapter.notifyDataSetChanged();

                    // With pageSize 20, a reply of 20 items returns here with load-more on. A
                    // reply of 7 appends its rows, advances pageIndex and falls through to turn
                    // load-more off; an empty reply only turns it off.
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
                // Without a host activity the error is not shown.
                if (getActivity() != null) {
                    showToast(message);
                }
            }

            @Override
            public void onFinished() {
                if (token != loadToken) return;
                // Set after success or error, so a failed or empty first page shows the empty
                // view.
                emptyView.setVisibility(records.size() > 0 ? View.GONE : View.VISIBLE);

                refreshListView.onPullDownRefreshComplete();
                refreshListView.onPullUpRefreshComplete();
                refreshListView.setLastUpdatedLabel(TimeUtil.getCurrentTime());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The identity check stops an older instance being destroyed from clearing a newer one set
        // by its own initViews.
        if (currentInstance == this) {
            currentInstance = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 matches the one used on item click, so only results from that detail
        // screen trigger a full reload from the first page.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            reload();
        }
    }

    @Override
    public void initViews() {
        // Set before the list is built, so currentInstance can point to this fragment while its
        // first load is still pending.
        currentInstance = this;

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
                    Intent intent = new Intent(getActivity(), HuiZhenReceiveDetailActivity.class);
                    putExtra(intent, "Bean", bean);
                    putExtra(intent, "ZZ_HZ_ISOWN_REQUEST", true);
                    // Unlike the completed list, no completed flag is passed. The screen starts
                    // for a result, so a RESULT_OK return reloads this list through
                    // onActivityResult.
                    startActivityForResult(intent, 1);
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
            // Re-enables load-more so pull-up works again after a previous short page.
            refreshListView.setHasMoreData(true);
        }

        pageIndex = 0;
        // The new token makes any reply still pending from an earlier request return early.
        loadToken++;
        records.clear();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        loadRecords();
    }

    public void loadMore() {
        // Blocked once load-more is off, until reload turns it back on.
        if (refreshListView != null && refreshListView.isHasMoreData()) {
            loadRecords();
        }
    }
}
