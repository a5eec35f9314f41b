/*
 * Shows referral records fetched page by page from HttpApi.fetchApplyReferrals in a
 * pull-to-refresh list inside a fragment. initViews builds the list and calls reload, which resets
 * paging and clears the shared records list before requestPage asks for page pageIndex. Each
 * successful parse appends to records, advances pageIndex and decides whether pull-up may load
 * more. requestGeneration ties each reply to the reload that issued it, so pages requested before
 * a reload are dropped. Tapping a row opens ZhuanzhenDetailActivity with the record id under
 * "REF_ID".
 */
package com.dratarex.referral.zhuanzhen;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.common.util.TimeUtil;
import com.dratarex.app.adapter2.ReferralAdapter;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.base.BaseFragment;
import com.dratarex.app.model2.ReferralRecord;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.refreshview.RefreshBase;
import com.dratarex.components.refreshview.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_ref_zhuanzhen_mine )
public class ZhuanzhenMineFragment extends BaseFragment {

    /**
     * Shared by reference with the adapter and only cleared in place, never reassigned, so the
     * adapter always renders this same list once notifyDataSetChanged is called.
     */
    private List<ReferralRecord> records = new ArrayList<>();
    /**
     * Bumped by each reload and captured by requestPage. Example: reload moves it from 3 to 4, and
     * a late reply from a request tagged 3 then returns without appending rows or advancing
     * pageIndex.
     */
    private int requestGeneration;
    private ReferralAdapter adapter;
    private ListView listView;
    /**
     * Compared with the request code in onActivityResult to decide whether a result should trigger
     * a fetch.
     */
    private int requestCode = 817;

    @ViewInject(R.id.listview_ref_zz_mine)
    private RefreshListView refreshListView;

    @Override
    public void initViews() {
        initListView();
    }

    /**
     * Called on pull-up; it does nothing before injection or after a short or empty page has set
     * hasMoreData to false.
     */
    public void loadMore() {
        if (null != refreshListView && refreshListView.isHasMoreData()) {
            requestPage();
        }
    }

    public void reload(String typeText) {
        if (null != refreshListView)
            refreshListView.setHasMoreData(true);

        // Paging restarts at the first page. itemCount is always 0 after the clear.
        requestGeneration++;
        pageIndex = 0;
        records.clear();
        itemCount = records.size();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        requestPage();
    }

    /**
     * Dereferences refreshListView directly, so it must run after injection, as initViews
     * guarantees.
     */
    private void initListView() {
        listView = refreshListView.getRefreshableView();
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setHorizontalScrollBarEnabled(false);
        listView.setVerticalScrollBarEnabled(true);
        listView.setDivider(null);
        listView.setDividerHeight(0);

        // The adapter gets the records list itself, not a copy of it, which is why requestPage and
        // reload only notify it after changing records.
        adapter = new ReferralAdapter(getActivity(), records);
        listView.setAdapter(adapter);

        refreshListView.setOnRefreshListener(new RefreshBase.RefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(RefreshBase<ListView> refreshView) {
                // Pull-down always restarts from the first page through reload.
                reload("");
            }

            @Override
            public void onPullUpToRefresh(RefreshBase<ListView> refreshView) {
                loadMore();
            }
        });

        listView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView,
                                            View view, int position, long arg3) {
                        // A tap whose position yields no record is ignored.
                        ReferralRecord aRecord = (ReferralRecord) listView
                                .getItemAtPosition(position);
                        if (null == aRecord)
                            return;

                        Intent toX = new Intent(getActivity(), ZhuanzhenDetailActivity.class);
                        putExtra(toX, "REF_ID", aRecord.getRecordId());
                        startActivity(toX);
                    }
                });

        refreshListView.setPullLoadEnabled(true);
        refreshListView.setLastUpdatedLabel(TimeUtil.currentTimeLabel());

        // For initial fetching ...
        reload("");
    }

    /**
     * Requests the next page of referrals of the type passed in "refType" and appends it to the list.
     */
    private void requestPage() {
        // The same refType is sent for every page. Only pageIndex advances between requests.
        final int generation = requestGeneration;
        // pageIndex counts pages, not records, because it grows by one per parsed reply.
        HttpApi.fetchApplyReferrals(getStringExtra("refType"), pageIndex, pageSize, new UploadCallback<String>() {
            @Override
            public void onSuccess(String responseString) {
                // Drops a reply from before the latest reload, so stale rows never mix into the
                // new list.
                if (generation != requestGeneration)
                    return;
                List<ReferralRecord> records2 = ResponseParser.parseReferralRecords(responseString);
                // pageIndex advances only after a parse that is not null, so a failed parse
                // retries the same page.
                if (records2 != null) {
                    pageIndex ++;
                    if (records2.size() > 0) {
                        records.addAll(records2);
                        adapter.notifyDataSetChanged();

                        // Paging continues only when a full page of pageSize records arrives.
                        // A short page or an empty page ends it.
                        if (records2.size() == pageSize)
                            refreshListView.setHasMoreData(true);
                        else
                            refreshListView.setHasMoreData(false);
                    } else {
                        refreshListView.setHasMoreData(false);
                    }
                }
            }

            @Override
            public void onError(String errorMessage) {
                // getActivity is null once the fragment is detached, so the toast is skipped then.
                if (getActivity() != null)
                    showToast(errorMessage);
            }

            @Override
            public void onFinished() {
                // Both indicators are ended because the same request serves pull-down and pull-up;
                // this callback does not check the generation.
                refreshListView.onPullDownRefreshComplete();
                refreshListView.onPullUpRefreshComplete();
                refreshListView.setLastUpdatedLabel(TimeUtil.currentTimeLabel());
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with this fragment's request code leads to a fetch.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Fetches and appends the page at the current pageIndex. The list is not cleared
            // first.
            if (requestCode == this.requestCode) {
                requestPage();
            }
        }
    }
}
