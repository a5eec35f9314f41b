/*
 * Sets up an XRecyclerView for the blood pressure exception list, giving it a vertical linear
 * layout, row dividers, header and footer loading hints and a BloodExceptionAdapter, then triggers
 * a refresh. Both the refresh and load-more callbacks only end the loading state after a
 * three-second delay; neither loads data.
 */
package com.dratarex.referral.presenter;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.DividerItemDecoration;

import com.dratarex.app.bloodexception.BloodExceptionAdapter;
import com.dratarex.app.components.recyclerview.XRecyclerView;
import com.dratarex.app.yunyidoctor.R;

/**
 * 血压异常列表
 */
public class RecyclerViewBinder {
    private FragmentActivity activity;
    private BloodExceptionAdapter adapter;

    public RecyclerViewBinder(FragmentActivity activity) {
        this.activity = activity;
    }

    private void configureRecyclerView(XRecyclerView recyclerView) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(7);
        recyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        recyclerView.setPullRefreshEnabled(false);//隐藏头部
        recyclerView.getDefaultRefreshHeaderView().setRefreshTimeVisible(true);
        recyclerView.getDefaultFootView().setLoadingHint("正在加载数据...");
        recyclerView.getDefaultFootView().setNoMoreHint("下拉刷新");
        // Orientation 1 is DividerItemDecoration.VERTICAL, matching the vertical layout manager,
        // so a divider is drawn between rows.
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, 1));
        recyclerView.setLimitNumberToCallLoadMore(2);
    }

    public void bind(final XRecyclerView recyclerView) {
        // Styling is applied before the listener and adapter are attached, so the first refresh
        // below already uses it.
        configureRecyclerView(recyclerView);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A Handler built without a looper binds to the calling thread's looper, so
                // completeLoading() later runs on the same thread that invoked onRefresh().
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.completeLoading();
                    }
                }, 3000); // 3 秒后结束加载
            }

            @Override
            public void onLoadMore() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.completeLoading();
                    }
                }, 3000); // 3 秒后结束加载
            }
        });
        adapter = new BloodExceptionAdapter();
        recyclerView.setAdapter(adapter);
        // Called last, once the listener exists, so the refresh it starts reaches onRefresh() and
        // is ended by the delayed completeLoading().
        recyclerView.refresh();
    }

}
