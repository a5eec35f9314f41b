/*
 * Lists the log entries of one gift, passed in as the "GIFT" extra, as a paged list with pull-down
 * refresh and pull-up load-more. initViews closes the screen when the extra is missing. Otherwise
 * it titles the screen with the gift name, builds the adapter over the shared gifts list and calls
 * refresh. refresh clears the list and paging state and calls loadGiftLogs, which requests page
 * pageIndex of 15 entries and appends the result.
 */
package com.dratarex.app.modules.personal;

import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.common.util.TimeUtil;
import com.dratarex.app.adapter.GiftLogAdapter;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.model.GiftItem;
import com.dratarex.app.model.GiftLog;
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

@ContentView(R.layout.activity_giftview)
public class GiftViewActivity extends BaseActivity {

    @ViewInject(R.id.tv_caption)
    private TextView captionView;
    @ViewInject(R.id.listview_giftlist)
    private RefreshListView giftListView;
    private ListView listView;
    private GiftLogAdapter adapter;
    private GiftItem gift;
    /**
     * Shared by reference with the adapter, so it is changed only in place and followed by
     * notifyDataSetChanged.
     */
    private List<GiftLog> gifts;

    public GiftViewActivity() {
        gifts = new ArrayList<>();
    }

    private void loadGiftLogs() {
        // Guard for calls made before initViews has read a valid gift.
        if (gift == null) {
            return;
        }
        HttpApi.fetchGiftLogs(gift.getGiftId(), pageIndex, pageSize, new UploadCallback<String>() {
            @Override
            public void onError(String result) {
                Log.e("LodHospErro", result);
            }

            @Override
            public void onFinished() {
                giftListView.onPullDownRefreshComplete();// 填充完成后停止刷新
                giftListView.onPullUpRefreshComplete();
                giftListView.setLastUpdatedLabel(TimeUtil.getCurrentTime());
            }

            @Override
            public void onSuccess(String result) {
                List<GiftLog> items = ResponseParser.parseGiftLogs(result);
                // A null parse leaves pageIndex and the has-more flag as they were.
                if (items == null) {
                    return;
                }
                pageIndex++;
                if (items.size() > 0) {
                    gifts.addAll(items);
                    adapter.notifyDataSetChanged();
                    // With pageSize 15, a page of 15 keeps load-more on; 9 or 0 entries fall
                    // through and turn it off.
                    if (items.size() == pageSize) {
                        giftListView.setHasMoreData(true);
                        return;
                    }
                }
                giftListView.setHasMoreData(false);
            }
        });
    }

    public void loadMore() {
        if (giftListView != null && giftListView.isHasMoreData()) {
            loadGiftLogs();
        }
    }

    public void refresh(String name) {
        if (giftListView != null) {
            giftListView.setHasMoreData(true);
        }
        pageIndex = 0;
        gifts.clear();
        pageNumber = gifts.size();
        // No null check here: refresh relies on initViews building the adapter before the first
        // call.
        adapter.notifyDataSetChanged();
        loadGiftLogs();
    }

    @Override
    public void initViews() {
        // Set before any load, so every request asks for 15 entries and the full-page test
        // compares against 15.
        pageSize = 15;

        captionView.setText("礼物详情");
        gift = (GiftItem) getSerializableExtra("GIFT");

        if (gift == null) {
            showToast("查看详情失败");
            // Returning after close keeps the list setup and first load from running without a
            // gift.
            close();
            return;
        }
        captionView.setText(gift.getGiftName());
        listView = giftListView.getRefreshableView();
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setHorizontalScrollBarEnabled(false);
        listView.setVerticalScrollBarEnabled(false);
        listView.setDividerHeight(0);

        adapter = new GiftLogAdapter(getBaseContext(), gifts);
        listView.setAdapter(adapter);
        giftListView.setOnRefreshListener(new RefreshBase.RefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(RefreshBase<ListView> refreshView) {
                refresh("");
            }

            @Override
            public void onPullUpToRefresh(RefreshBase<ListView> refreshView) {
                loadMore();
            }
        });
        giftListView.setPullLoadEnabled(true);
        giftListView.setLastUpdatedLabel(TimeUtil.getCurrentTime());
        refresh("");
    }
}
