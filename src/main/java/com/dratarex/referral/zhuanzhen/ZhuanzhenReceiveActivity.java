/*
 * Lists received referrals in a pull-to-refresh list, loading them a page at a time from
 * HttpApi.fetchReceivedReferrals. initViews sets the caption and calls initListView, which wires
 * the adapter to the shared records list and then calls reload. reload resets pageIndex to 0,
 * clears records and calls fetchPage; each parsed reply is appended, pageIndex advances, and a
 * page shorter than pageSize ends pull-up loading until the next reload. Tapping a row opens
 * ZhuanzhenDetailActivity with the record id passed through putIntExtra under "REF_ID".
 */
package com.dratarex.referral.zhuanzhen;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.util.TimeUtil;
import com.dratarex.app.adapter2.ReferralAdapter;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.model2.ReferralRecord;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.refreshview.RefreshBase;
import com.dratarex.components.refreshview.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_ref_zhuanzhen_receive)
public class ZhuanzhenReceiveActivity extends BaseActivity {
    /**
     * Filled only by fetchPage and emptied only by reload; the adapter renders this same list, so
     * each change is followed by notifyDataSetChanged.
     */
    private List<ReferralRecord> records = new ArrayList<>();
    private ReferralAdapter adapter;
    private ListView listView;

    @ViewInject(R.id.tv_caption)
    private TextView captionView;
    @ViewInject(R.id.listview_ref_zz_receive)
    private RefreshListView refreshListView;

    /**
     * Runs once the view fields have been injected. initListView reads refreshListView and
     * needs it to be set.
     */
    @Override
    public void initViews() {
        captionView.setText("我接收的转诊");

        initListView();
    }

    /**
     * Requests the next page of received referrals and appends it to the list.
     */
    private void fetchPage() {
        // No request tag is kept here, so every successful reply is appended to whatever records
        // holds when it arrives.
        HttpApi.fetchReceivedReferrals(pageIndex, pageSize, new UploadCallback<String>() {
            @Override
            public void onSuccess(String responseString) {
                // A null parse leaves pageIndex unchanged, so the next pull-up asks for the same
                // page again.
                List<ReferralRecord> pageRecords = ResponseParser.parseReferralRecords(responseString);
                if (pageRecords != null) {
                    pageIndex ++;
                    if (pageRecords.size() > 0) {
                        records.addAll(pageRecords);
                        adapter.notifyDataSetChanged();

                        // Example with pageSize 20: a reply of 20 records keeps paging on and
                        // pageIndex goes from 0 to 1; a reply of 5 appends them and ends paging.
                        if (pageRecords.size() == pageSize)
                            refreshListView.setHasMoreData(true);
                        else
                            refreshListView.setHasMoreData(false);
                    } else {
                        // An empty page still advances pageIndex but ends paging.
                        refreshListView.setHasMoreData(false);
                    }
                }
            }

            @Override
            public void onError(String errorMessage) {

            }

            @Override
            public void onFinished() {
                // Both indicators are ended because fetchPage serves both reload and loadMore.
                refreshListView.onPullDownRefreshComplete();
                refreshListView.onPullUpRefreshComplete();
                refreshListView.setLastUpdatedLabel(TimeUtil.currentTimeLabel());
            }
        });
    }

    public void loadMore() {
        // The null check covers calls made before injection. isHasMoreData() stops requests once
        // setHasMoreData(false) has ended paging.
        if (null != refreshListView && refreshListView.isHasMoreData()) {

            fetchPage();
        }
    }

    /**
     * hasMoreData is set back to true first so a list that had reached its end can page again
     * after a pull-down.
     */
    public void reload(String sourceType) {
        if (null != refreshListView)
            refreshListView.setHasMoreData(true);

        pageIndex = 0;
        records.clear();
        // pageNumber is always 0 here because records was just cleared.
        pageNumber = records.size();
        // The guard covers a reload before initListView has built the adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        fetchPage();
    }

    private void initListView() {
        listView = refreshListView.getRefreshableView();
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setHorizontalScrollBarEnabled(false);
        listView.setVerticalScrollBarEnabled(true);
        listView.setDivider(null);
        listView.setDividerHeight(0);

        // The activity is the adapter's context, and the adapter holds the records list itself.
        adapter = new ReferralAdapter(this, records);
        listView.setAdapter(adapter);

        // Pull-down restarts from the first page; pull-up asks for the next one only while more
        // data is expected.
        refreshListView.setOnRefreshListener(new RefreshBase.RefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(RefreshBase<ListView> refreshView) {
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

                        Intent toX = new Intent(ZhuanzhenReceiveActivity.this, ZhuanzhenDetailActivity.class);
                        putIntExtra(toX, "REF_ID", aRecord.getRecordId());
                        startActivity(toX);
                    }
                });

        // Enables pull-up so onPullUpToRefresh can fire and drive loadMore.
        refreshListView.setPullLoadEnabled(true);
        refreshListView.setLastUpdatedLabel(TimeUtil.currentTimeLabel());

        // For initial fetching ...
        reload("");
    }

}
