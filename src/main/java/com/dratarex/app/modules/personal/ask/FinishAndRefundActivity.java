/*
 * Lists a doctor's completed or refunded consultations page by page, chosen by the "startType"
 * extra: "Refund" selects fetchDoctRefundAsks and the refund title, and any other value selects
 * fetchDoctFinishAsks. initViews reads the extras, sets pageSize to 20 and configures the list,
 * and setupList then starts the first reload. reload resets paging to page 0 and clears the shared
 * records list, and loadMore fetches the next page while the refresh view still reports more data.
 * Tapping an entry opens AskInfoViewActivity for its question.
 */
package com.dratarex.app.modules.personal.ask;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.common.util.TimeUtil;
import com.dratarex.app.adapter.EarningDetailAdapter;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.model.EarningStatistics;
import com.dratarex.app.model.QuestionDetail;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.grouplistview.GroupListView;
import com.dratarex.components.refreshview.RefreshBase;
import com.dratarex.components.refreshview.RefreshGroupListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 完成咨询/退费记录
 */
@ContentView(R.layout.activity_asks)
public class FinishAndRefundActivity extends BaseActivity implements EarningDetailAdapter.OnEarningViewListener {
    /**
     * 标题
     */
    @ViewInject(R.id.tv_caption)
    private TextView captionView;

    /**
     * 刷新控件
     */
    @ViewInject(R.id.pay_record_listview)
    private RefreshGroupListView refreshList;
    private GroupListView groupListView;

    /**
     * 提示控件,没有记录时显示
     */
    @ViewInject(R.id.layout_common_norecrod)
    private View emptyView;

    private EarningDetailAdapter adapter;
    /**
     * Read from the "startType" extra; equals is called on it, so it must be non-null.
     */
    private String startType;
    /**
     * Read from the "DoctId" extra and sent with every request; it is 0 when the extra is absent.
     */
    private int doctorId;
    /**
     * The same instance is handed to the adapter, so it is only cleared and appended in place.
     */
    private List<EarningStatistics> records = new ArrayList<>();

    private void setupList() {
        /**
         * 绑定数据
         */
        adapter = new EarningDetailAdapter(getBaseContext(), records, this);
        groupListView.setAdapter(adapter);

        refreshList.setOnRefreshListener(new RefreshBase.RefreshListener<GroupListView>() {
            @Override
            public void onPullDownToRefresh(RefreshBase<GroupListView> refreshView) {
                reload();
            }

            @Override
            public void onPullUpToRefresh(RefreshBase<GroupListView> refreshView) {
                loadMore();
            }
        });
        refreshList.setPullLoadEnabled(true);
        refreshList.setLastUpdatedLabel(TimeUtil.getCurrentTime());
        // Issues the first request here, so startType, doctorId and pageSize must already be set,
        // as initViews does before calling setupList.
        reload();

    }

    private void loadRecords() {
        // Both branches use the same callbacks; only the endpoint differs.
        if (startType.equals("Refund"))
            HttpApi.fetchDoctRefundAsks(doctorId, 0, pageIndex, pageSize, new UploadCallback<String>() {
                @Override
                public void onSuccess(String raw) {
                    List<EarningStatistics> list = ResponseParser.parseEarningRecords(raw);
                    // A null parse result leaves pageIndex unchanged, so the same page is asked
                    // for again; with pageSize 20, 20 rows move on to the next page and 13 rows
                    // end paging.
                    if (list != null) {
                        pageIndex++;
                        if (list.size() > 0) {
                            records.addAll(list);
                            adapter.notifyDataSetChanged();
                            if (list.size() == pageSize)
                                refreshList.setHasMoreData(true);
                            else
                                refreshList.setHasMoreData(false);
                        } else refreshList.setHasMoreData(false);
                    }
                }

                @Override
                public void onError(String raw) {

                }

                @Override
                public void onFinished() {
                    // Runs after both success and error, so the empty view and refresh indicators
                    // always settle.
                    emptyView.setVisibility(records.size() > 0 ? View.GONE : View.VISIBLE);
                    refreshList.onPullDownRefreshComplete();
                    refreshList.onPullUpRefreshComplete();
                    refreshList.setLastUpdatedLabel(TimeUtil.getCurrentTime());
                }
            });
        else
            HttpApi.fetchDoctFinishAsks(doctorId, 0, pageIndex, pageSize, new UploadCallback<String>() {
                @Override
                public void onSuccess(String raw) {
                    List<EarningStatistics> list = ResponseParser.parseEarningRecords(raw);
                    // Same paging rules as the refund branch: a null result keeps pageIndex, and
                    // only a full page keeps paging on.
                    if (list != null) {
                        pageIndex++;
                        if (list.size() > 0) {
                            records.addAll(list);
                            adapter.notifyDataSetChanged();
                            if (list.size() == pageSize)
                                refreshList.setHasMoreData(true);
                            else
                                refreshList.setHasMoreData(false);
                        } else refreshList.setHasMoreData(false);
                    }
                }

                @Override
                public void onError(String raw) {

                }

                @Override
                public void onFinished() {
                    emptyView.setVisibility(records.size() > 0 ? View.GONE : View.VISIBLE);
                    refreshList.onPullDownRefreshComplete();
                    refreshList.onPullUpRefreshComplete();
                    refreshList.setLastUpdatedLabel(TimeUtil.getCurrentTime());
                }
            });
    }

    public void reload() {
        if (refreshList != null)
            refreshList.setHasMoreData(true);
        pageIndex = 0;
        records.clear();

        if (adapter != null) adapter.notifyDataSetChanged();
        // Runs after the clear, so pageNumber is always set to 0 here.
        pageNumber = records.size();
        loadRecords();
    }

    public void loadMore() {
        // Does nothing after the last short page or an empty page, until reload turns paging back
        // on.
        if (refreshList != null && refreshList.isHasMoreData())
            loadRecords();
    }

    @Override
    public void onView(QuestionDetail question) {
        // A null question opens nothing.
        if (question == null) return;
        Intent intent = new Intent(this, AskInfoViewActivity.class);
        putIntExtra(intent, "ASKTYPE", question.getAskType());
        putIntExtra(intent, "ASK_ID", question.getQuestionId());
        startActivity(intent);
    }

    @Override
    public void initViews() {
        // Set before setupList issues the first request, which uses it for both the page
        // size and the full-page test.
        pageSize = 20;
        // Falls back to doctor id 0 when the extra is missing.
        doctorId = getIntegerExtra("DoctId", 0);
        startType = getStringExtra("startType");

        // Same "Refund" test as loadRecords, so the title and the endpoint always
        // agree.
        if (startType.equals("Refund")) captionView.setText("退费");
        else captionView.setText("完成咨询");
        // The group list inside the refresh wrapper gets the adapter in setupList; scroll bars and
        // dividers are turned off first.
        groupListView = refreshList.getRefreshableView();
        groupListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        groupListView.setHorizontalScrollBarEnabled(false);
        groupListView.setVerticalScrollBarEnabled(false);
        groupListView.setDividerHeight(0);

        setupList();
    }
}
