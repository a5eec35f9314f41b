/*
 * Shows hot topics for the logged-in doctor's hospital in a pull-to-refresh list with pull-up
 * paging. initViews reads the doctor session and styles the list. setupList then wires the adapter
 * and refresh listener and calls reload for the first page. reload resets the shared paging state
 * and calls loadTopics, which appends each page to topics and sets the has-more flag that loadMore
 * checks.
 */
package com.dratarex.app.modules.home;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.util.TimeUtil;
import com.dratarex.app.adapter.TopicAdapter;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.model.AppContext;
import com.dratarex.app.model.Article;
import com.dratarex.app.model.DoctorInfo;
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
 * 热门话题
 */

@ContentView(R.layout.activity_huatee)
public class HuateeActivity extends BaseActivity {

    @ViewInject(R.id.tv_caption)
    private TextView captionText;

    //刷新列表的控件
    @ViewInject(R.id.refreshview_listview)
    private RefreshListView refreshListView;

    private ListView listView;

    //话题
    private TopicAdapter adapter;
    private List<Article> topics = new ArrayList<Article>();

    /**
     * Doctor session read once in initViews; its hospital id scopes every topic request, so a
     * session must exist before this screen opens.
     */
    private DoctorInfo userInfo;

    @Override
    public void initViews() {

        captionText.setText("热门话题");


        userInfo = AppContext.getDoctorSession();

        listView = refreshListView.getRefreshableView();
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setDividerHeight(0);
        listView.setHorizontalScrollBarEnabled(false);
        listView.setVerticalScrollBarEnabled(false);
        listView.setDivider(this.getResources().getDrawable(R.color.pagebj));
        // Height set last, after setDivider has replaced it with the drawable's own height.
        listView.setDividerHeight(5);


        setupList();
    }

    private void setupList() {


        this.adapter = new TopicAdapter(this.getBaseContext(),
                topics);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
            }
        });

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

        refreshListView.setPullLoadEnabled(true);

        refreshListView.setLastUpdatedLabel(TimeUtil.getNowTime());

        // The initial load happens here, right after the adapter and refresh listener are in
        // place.
        reload("");
    }

    private void loadTopics() {

        HttpApi.fetchHotSubjects(userInfo.getHospId(),pageIndex, pageSize, new UploadCallback<String>() {
            @Override
            public void onError(String err) {
            }

            @Override
            public void onSuccess(String json) {
                List<Article> list = ResponseParser.parseArticleList(json);
                // An empty or null reply goes straight to the final line: pageIndex stays put and
                // has-more turns off. With pageSize 10, a 10-item page keeps has-more on and
                // returns early, while 4 items are appended and then turn it off.
                if (list != null && list.size() > 0) {
                    pageIndex++;
                    if (list.size() > 0) {
                        topics.addAll(list);
                        adapter.notifyDataSetChanged();

                        if (list.size() == pageSize) {
                            refreshListView.setHasMoreData(true);
                            return;
                        }
                    }
                }
                refreshListView.setHasMoreData(false);
            }

            @Override
            public void onFinished() {
                // 通知刷新完成

                refreshListView.onPullDownRefreshComplete();
                // Both pull states are ended together, so this callback serves pull-down and
                // pull-up alike.
                refreshListView.onPullUpRefreshComplete();
                //更新刷新时间文本
                refreshListView.setLastUpdatedLabel(TimeUtil.getNowTime());
            }
        });
    }

    public void loadMore() {
        // Fetches only while the refresh view still reports more data.
        if (refreshListView != null && refreshListView.isHasMoreData()) {
            loadTopics();
        }
    }


    /**
     * 重新加载话题列表数据
     */
    public void reload(String searchKey) {
        if (refreshListView != null) {
            refreshListView.setHasMoreData(true);
        }
        pageIndex = 0;
        topics.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // topics was just cleared, so this always sets pageNumber to 0.
        pageNumber = topics.size();
        loadTopics();
    }

}
