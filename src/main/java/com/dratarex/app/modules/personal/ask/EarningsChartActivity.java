/*
 * Shows earnings grouped by month for a period chosen in a PaperChartView. When the chart calls
 * onLoaded, the value is stored in currentIndex and loadEarnings clears the shared list and
 * fetches that period's earnings into it for the adapter. Pull down reloads the same period, while
 * pull up does nothing and paging stays off. loadSeq tags each request so that replies to an
 * earlier selection are ignored. Tapping an entry opens AskInfoViewActivity for its question.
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
import com.dratarex.app.components.PaperChartView;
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
 * 总收益
 */
@ContentView(R.layout.activity_chart)
public class EarningsChartActivity extends BaseActivity implements EarningDetailAdapter.OnEarningViewListener, PaperChartView.OnLoadedListener {
    /**
     * 标题
     */
    @ViewInject(R.id.tv_caption)
    private TextView captionView;

    /**
     * 提示控件,没有记录时显示
     */
    @ViewInject(R.id.layout_common_norecrod)
    private View emptyView;

    @ViewInject(R.id.chart_emra)
    private PaperChartView chartView;

    @ViewInject(R.id.tv_common_norecrod_message)
    private TextView emptyMessage;

    /**
     * 刷新控件
     */
    @ViewInject(R.id.pay_record_listview)
    private RefreshGroupListView refreshList;
    private GroupListView groupListView;

    private EarningDetailAdapter adapter;

    private List<EarningStatistics> earnings = new ArrayList<>();
    /**
     * Last value received in onLoaded, reused by pull-down refresh; it stays 0 until the chart
     * reports a value.
     */
    private int currentIndex = 0;
    /**
     * Incremented on every load; only the reply to the latest load is applied.
     */
    private int loadSeq = 0;

    /**
     * Paging is never turned on: hasMoreData starts false and each pull down sets it false again.
     */
    private void setupList() {
        adapter = new EarningDetailAdapter(getBaseContext(), earnings, this);
        groupListView.setAdapter(adapter);

        refreshList.setHasMoreData(false);
        refreshList.setOnRefreshListener(new RefreshBase.RefreshListener<GroupListView>() {
            @Override
            public void onPullDownToRefresh(RefreshBase<GroupListView> refreshView) {
                refreshList.setHasMoreData(false);
                loadEarnings(currentIndex);
            }

            @Override
            public void onPullUpToRefresh(RefreshBase<GroupListView> refreshView) {
            }
        });
        refreshList.setPullLoadEnabled(true);
        refreshList.setLastUpdatedLabel(TimeUtil.getCurrentTime());
    }

    private void loadEarnings(int index) {
        //重置数据
        earnings.clear();
        // Clears the rows at once, so an old period's data is never shown under a new selection.
        adapter.notifyDataSetChanged();
        // If period A is requested as seq 1 and period B as seq 2 before A replies, A's reply sees
        // 1 != 2 and is dropped.
        final int seq = ++loadSeq;

        HttpApi.fetchEarningDetails(index, new UploadCallback<String>() {
            @Override
            public void onSuccess(String raw) {
                // A stale reply is ignored, so its rows are never added to the list for the newer
                // selection.
                if (seq != loadSeq) return;
                List<EarningStatistics> list = ResponseParser.parseEarningsByMonth(raw);
                if (list.size() > 0) {
                    earnings.addAll(list);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String raw) {

            }

            @Override
            public void onFinished() {
                // Stale requests also skip the empty view and indicator updates, which only the
                // latest request performs.
                if (seq != loadSeq) return;
                emptyView.setVisibility(earnings.size() > 0 ? View.GONE : View.VISIBLE);
                refreshList.onPullDownRefreshComplete();
                refreshList.onPullUpRefreshComplete();
                refreshList.setLastUpdatedLabel(TimeUtil.getCurrentTime());
            }
        });
    }

    @Override
    public void onLoaded(int year) {
        // The value passed in is stored before loading so a later pull down reloads the same
        // period.
        currentIndex = year;
        loadEarnings(year);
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
        captionView.setText("总收益");
        emptyMessage.setText("很抱歉，暂无收益详情记录");
        // loadEarnings uses adapter, which is created only in setupList at the end of
        // this method, so onLoaded must not be delivered before then.
        chartView.reloadCurrentPage();
        chartView.setPaperChartViewListener(this);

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
