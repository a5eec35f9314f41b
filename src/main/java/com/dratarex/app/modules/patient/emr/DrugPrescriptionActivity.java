/*
 * Shows a paged, pull-to-refresh list of drug prescriptions for one clinic visit, which arrives as
 * a serialized CaseSeeRecord extra. initViews reads that record first and then builds the list,
 * because the first refresh immediately queries by the record's sequence number and hospital id.
 * refresh resets pageIndex and empties the shared prescriptions list before fetching. Pulling up
 * calls loadMore, which fetches only while the list view still reports more data. Each successful
 * page is appended, pageIndex advances, and a page shorter than pageSize marks the end of the
 * data.
 */
package com.dratarex.app.modules.patient.emr;

import android.widget.ListView;
import android.widget.TextView;

import com.common.util.TimeUtil;
import com.dratarex.app.adapter.emr.DrugAdapter;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.model.record.CaseSeeRecord;
import com.dratarex.app.model.record.DrugPrescription;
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

@ContentView(R.layout.activity_pay_record)
public class DrugPrescriptionActivity extends BaseActivity {
    @ViewInject(R.id.tv_caption)
    private TextView titleView;
    @ViewInject(R.id.pay_record_listview)
    private RefreshListView refreshListView;
    private ListView listView;
    private DrugAdapter adapter;

    private CaseSeeRecord clinicRecord;
    private List<DrugPrescription> prescriptions = new ArrayList<>();

    /**
     * 初始化处方列表
     */
    private void initListView() {
        // The ListView inside the refresh wrapper does the actual row display and takes the
        // adapter.
        listView = refreshListView.getRefreshableView();

        // 消除滚动阴影
        listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        //禁用滚动条
        listView.setDividerHeight(1);
        listView.setVerticalScrollBarEnabled(false);
        listView.setHorizontalScrollBarEnabled(false);
        listView.setDivider(getResources().getDrawable(R.color.borderbj));
        // The adapter wraps the same prescriptions list that refresh clears and fetchPage appends
        // to, so notifyDataSetChanged is all that is needed to redraw the rows.
        adapter = new DrugAdapter(getBaseContext(), prescriptions);
        listView.setAdapter(adapter);

        // 设置下拉刷新和上拉加载更多监听
        refreshListView.setOnRefreshListener(new RefreshBase.RefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(RefreshBase<ListView> refreshView) {
                // A pull-down throws away every loaded page and starts again from page 0.
                refresh("");
            }

            @Override
            public void onPullUpToRefresh(RefreshBase<ListView> refreshView) {
                loadMore();
            }
        });
        // Without this, pull-up gestures never reach onPullUpToRefresh and only the first page
        // could ever load.
        refreshListView.setPullLoadEnabled(true);

        // 设置最新更新显示时间
        refreshListView.setLastUpdatedLabel(TimeUtil.getCurrentTime());
        // Initial load, which depends on clinicRecord already being set by initViews.
        refresh("");
    }

    /**
     * 分页加载用药处方
     */
    private void fetchPage() {
        // Requests the page at the current pageIndex with pageSize rows for this visit.
        HttpApi.fetchPresDetailsByReg(clinicRecord.getSquenceNo(), clinicRecord.getHospId(), pageIndex, pageSize, new UploadCallback<String>() {
            @Override
            public void onError(String response) {
                // Both completion calls are made because either gesture may have started the
                // request; pageIndex is left unchanged, so the next pull asks for the same page
                // again.
                refreshListView.onPullDownRefreshComplete();
                refreshListView.onPullUpRefreshComplete();
            }

            @Override
            public void onSuccess(String response) {
                // Call onRefreshComplete when the list has been refreshed.
                refreshListView.onPullDownRefreshComplete();
                refreshListView.onPullUpRefreshComplete();
                // 最新更新显示时间
                refreshListView.setLastUpdatedLabel(TimeUtil.getCurrentTime());
                // If the call fails or parsing yields null, the list, the page index and the
                // more-data flag all stay as they were.
                if (ResponseParser.isSucceed(response)) {
                    List<DrugPrescription> items = ResponseParser.parseDrugDetails(response);
                    if (items != null) {
                        // The index advances even on an empty page, because an empty page falls
                        // through to setHasMoreData(false) below.
                        pageIndex++;
                        if (items.size() > 0) {
                            prescriptions.addAll(items);
                            adapter.notifyDataSetChanged();
                            // A full page suggests that another may follow. For example, with
                            // pageSize 10, a page of 10 keeps loading on, while pages of 7 or 0
                            // stop it.
                            if (items.size() == pageSize) {
                                refreshListView.setHasMoreData(true);
                                return;
                            }
                        }
                        refreshListView.setHasMoreData(false);
                    }
                }
            }
        });
    }

    public void loadMore() {
        // This guard stops further requests once a short page has cleared the more-data flag, and
        // it skips the call if the view was never injected.
        if (refreshListView != null && refreshListView.isHasMoreData()) {
            fetchPage();
        }
    }

    /**
     * 刷新页面
     */
    public void refresh(String key) {
        // The more-data flag is restored first so loadMore works again after a previous end of
        // data.
        if (refreshListView != null)
            refreshListView.setHasMoreData(true);
        pageIndex = 0;
        // The list is cleared and the adapter notified before the request, so stale rows disappear
        // at once and the new pages append onto an empty list.
        prescriptions.clear();
        // The adapter is null if refresh runs before initListView has created it.
        if (adapter != null)
            adapter.notifyDataSetChanged();
        fetchPage();
    }

    @Override
    public void initViews() {
        titleView.setText("用药处方");
        // This must run before initListView, because its first refresh reads this record inside
        // fetchPage.
        clinicRecord = (CaseSeeRecord) getSerializableExtra("CaseSeeRecord");

        initListView();
    }
}
