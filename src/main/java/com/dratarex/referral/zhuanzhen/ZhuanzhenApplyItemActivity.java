/*
 * Shows a pull-to-refresh list of hospitals or departments and returns the tapped entry to the
 * caller. initViews reads REF_DATA_ITEM to choose which kind, 0 for hospitals and any other value
 * for departments. It also reads the current choice from REF_RETURN_ITEM before initListView
 * builds the adapter and starts the first load. loadItems fetches hospitals by refType or
 * departments by REF_DATA_HOSPID and refills the shared items list. A tap sends the item back
 * under REF_RETURN_ITEM with RESULT_OK.
 */
package com.dratarex.referral.zhuanzhen;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.util.TimeUtil;
import com.dratarex.app.adapter2.ReferralItemAdapter;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.model2.ConsultItem;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.refreshview.RefreshBase;
import com.dratarex.components.refreshview.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 创建转诊信息选择界面(选择转入医院和科室)
 */
@ContentView(R.layout.activity_referral_zhuanzhen_apply_item)
public class ZhuanzhenApplyItemActivity extends BaseActivity {

    @ViewInject(R.id.tv_caption)
    private TextView captionView;
    @ViewInject(R.id.refresh_items)
    private RefreshListView refreshList;

    private ReferralItemAdapter adapter;
    private ListView listView;
    /**
     * The adapter gets this same list instance, so loadItems refills it in place instead of
     * replacing it.
     */
    private List<ConsultItem> items = new ArrayList<>();
    private ConsultItem selectedItem;


    // 0: hospital list, otherwise department list
    private int itemType = 0;

    String title;

    private void initListView() {

        listView = refreshList.getRefreshableView();
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setHorizontalScrollBarEnabled(false);
        listView.setVerticalScrollBarEnabled(true);
        listView.setDivider(null);
        listView.setDividerHeight(0);

        adapter = new ReferralItemAdapter(this, items, selectedItem);
        listView.setAdapter(adapter);
        refreshList.setOnRefreshListener(new RefreshBase.RefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(RefreshBase<ListView> refreshView) {
                loadItems();
            }

            @Override
            public void onPullUpToRefresh(RefreshBase<ListView> refreshView) {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped ConsultItem is returned as is; ZhuanzhenApplyActivity reads its id
                // and name.
                ConsultItem item = (ConsultItem) listView.getItemAtPosition(i);

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("REF_RETURN_ITEM", item);
                intent.putExtras(bundle);

                setResult(RESULT_OK, intent);
                close();
            }
        });

        // Only pull-down refresh is used; the pull-up handler is empty.
        refreshList.setPullLoadEnabled(false);
        refreshList.setLastUpdatedLabel(TimeUtil.getCurrentDateTime());

        // The first load starts only after the adapter and listeners are in place.
        loadItems();
    }

    private void loadItems() {

        UploadCallback<String> callback = new UploadCallback<String>() {
            @Override
            public void onFinished() {
                // Both refresh states are ended in onFinished, so a failed request also stops the
                // indicator.
                refreshList.onPullDownRefreshComplete();
                refreshList.onPullUpRefreshComplete();
                refreshList.setLastUpdatedLabel(TimeUtil.getCurrentDateTime());
            }

            @Override
            public void onError(String msg) {

            }

            @Override
            public void onSuccess(String result) {
                List<ConsultItem> root = ResponseParser.parseConsultItems(result);
                // A null parse keeps the previous entries; a non-null result, even an empty one,
                // replaces them.
                if (root != null) {
                    items.clear();
                    items.addAll(root);
                    adapter.notifyDataSetChanged();
                }
            }
        };

        if (itemType == 0) {
            // The hospital list depends on the referral direction passed in as refType.
            HttpApi.fetchConsultHosps(getStringExtra("refType"), callback);
        } else {
            HttpApi.fetchConsultDepts(getIntExtra("REF_DATA_HOSPID"), callback);
        }
    }


    @Override
    public void initViews() {
        itemType = getIntExtra("REF_DATA_ITEM");
        // Must be read before initListView, which hands it to the adapter to mark the
        // current choice.
        selectedItem = (ConsultItem) getSerializableExtra("REF_RETURN_ITEM");
        captionView.setText((itemType == 0) ? "转入医院" : "转入科室");

        // An optional REF_CAPTION overrides the caption chosen from itemType.
        title = getStringExtra("REF_CAPTION");
        if (!TextUtils.isEmpty(title)) {
            captionView.setText(title);
        }


        initListView();
    }

}
