package com.dratarex.app.modules.personal;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.common.util.TimeUtil;
import com.dratarex.app.adapter.GiftAdapter;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.model.GiftItem;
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
 * 我的礼物
 */

@ContentView(R.layout.activity_mygift)
public class MyGiftActivity extends BaseActivity {

    @ViewInject(R.id.tv_caption)
    private TextView titleView;

    @ViewInject(R.id.tv_norecord)
    private TextView noRecordView;

    @ViewInject(R.id.listview_gift)
    private RefreshListView refreshListView;

    private ListView listView;
    private GiftAdapter adapter;
    private List<GiftItem> gifts = new ArrayList<>();

    /**
     * Fetches the gift list. Paging is switched off first, so pull-up never loads more. A failed
     * or empty response keeps the gifts already shown.
     */
    private void loadGifts() {
        refreshListView.setHasMoreData(false);
        HttpApi.fetchMyGifts(new UploadCallback<String>() {

            @Override
            public void onError(String error) {

            }

            @Override
            public void onFinished() {
                // Runs after success or error alike. An empty list shows the "no record" view and
                // hides the list.
                noRecordView.setVisibility(gifts.size() > 0 ? View.GONE : View.VISIBLE);
                refreshListView.setVisibility(gifts.size() > 0 ? View.VISIBLE : View.GONE);

                // Ends both refresh indicators, whichever pull started this request.
                refreshListView.onPullDownRefreshComplete();
                refreshListView.onPullUpRefreshComplete();
                refreshListView.setLastUpdatedLabel(TimeUtil.getCurrentTime());
            }

            @Override
            public void onSuccess(String response) {
                List<GiftItem> items = ResponseParser.parseGiftItems(response);

                // A null or empty parse result leaves the current items untouched, so a refresh
                // never clears the list.
                if ((items != null) && items.size() > 0) {
                    // The adapter holds this same list, so it is refilled in place rather than
                    // replaced, then the adapter is notified.
                    gifts.clear();
                    gifts.addAll(items);
                    adapter.notifyDataSetChanged();
                }
            }

        });
    }

    @Override
    public void initViews() {
        titleView.setText("我的礼物");

        listView = refreshListView.getRefreshableView();
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setHorizontalScrollBarEnabled(false);
        listView.setVerticalScrollBarEnabled(false);
        listView.setDividerHeight(0);
        adapter = new GiftAdapter(getBaseContext(), gifts);
        adapter.setListener(new GiftAdapter.OnGiftClickListener() {
            @Override
            public void onView(GiftItem item) {
                if (item != null) {
                    Intent intent = new Intent(MyGiftActivity.this, GiftViewActivity.class);
                    putSerializableExtra(intent, "GIFT", item);
                    startActivity(intent);
                }
            }
        });
        listView.setAdapter(adapter);

        refreshListView.setOnRefreshListener(new RefreshBase.RefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(RefreshBase<ListView> refreshView) {
                loadGifts();
            }

            // Intentionally empty: paging is disabled and everything arrives in one response.
            @Override
            public void onPullUpToRefresh(RefreshBase<ListView> refreshView) {
            }
        });
        refreshListView.setPullLoadEnabled(true);
        refreshListView.setLastUpdatedLabel(TimeUtil.getCurrentTime());

        loadGifts();
    }

}
