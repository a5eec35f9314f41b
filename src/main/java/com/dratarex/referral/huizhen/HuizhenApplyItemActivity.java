/*
 * Lets the user pick one consultation dictionary entry and hands it back to the calling screen.
 * The entry is either a consult type or a patient condition, depending on the CONS_TYPECODE extra.
 * initViews reads the extras first, and initListView then wires the adapter, the pull-down
 * listener and the tap handler before the first loadItems call. loadItems fetches the entries for
 * the type code and refills the shared items list that the adapter shows. A tap ends the screen
 * with RESULT_OK and the chosen entry under REF_RETURN_ITEM.
 */
package com.dratarex.referral.huizhen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.util.TimeUtil;
import com.dratarex.app.adapter2.ReferralDeptAdapter;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.model2.ConsultApplyItem;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.refreshview.RefreshBase;
import com.dratarex.components.refreshview.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 会诊申请
 * 选择会诊类型或患者病情
 * */
@ContentView(R.layout.activity_referral_huizhen_apply_item)
public class HuizhenApplyItemActivity extends BaseActivity {
    @ViewInject(R.id.refresh_items)
    private RefreshListView refreshList;

    /**
     * Entry the caller sent as the current choice. It is handed to the adapter together with the
     * list.
     */
    private ConsultApplyItem selectedItem;

    @ViewInject(R.id.tv_caption)
    private TextView captionText;

    /**
     * Shared with the adapter, so it is cleared and refilled in place rather than replaced; that
     * keeps the adapter's reference valid.
     */
    private List<ConsultApplyItem> items = new ArrayList<>();
    private ReferralDeptAdapter adapter;
    private ListView listView;

    private String consultType;

    @Override
    public void initViews() {
        captionText.setText("会诊类型");
        // Type code that is sent to the dictionary request and that also picks the caption.
        consultType = getStringExtra("CONS_TYPECODE");
        selectedItem = (ConsultApplyItem) getSerializableExtra("REF_RETURN_ITEM");
        // Only CONSULT_ILLSTATE switches the caption. Any other code keeps the consult type
        // caption set just above.
        if(consultType.equals("CONSULT_ILLSTATE")){
            captionText.setText("患者病情");
        }
        initListView();
    }

    private void initListView() {
        listView = refreshList.getRefreshableView();
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setHorizontalScrollBarEnabled(false);
        listView.setVerticalScrollBarEnabled(true);
        listView.setDivider(null);
        listView.setDividerHeight(0);

        adapter = new ReferralDeptAdapter(this, items, selectedItem);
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
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Local variable for the tapped row; the selectedItem field keeps the value from
                // the extras, since the screen closes right after.
                ConsultApplyItem selectedItem = (ConsultApplyItem) listView.getItemAtPosition(position);
                Intent data = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("REF_RETURN_ITEM", selectedItem);
                data.putExtras(bundle);
                // The result uses the same REF_RETURN_ITEM key the current choice arrived under,
                // so the caller sends and reads the entry the same way.
                setResult(RESULT_OK, data);
                close();
            }
        });
        // Pull-up stays off because loadItems has no paging and one request returns the whole
        // dictionary.
        refreshList.setPullLoadEnabled(false);

        refreshList.setLastUpdatedLabel(TimeUtil.getCurrentTime());
        loadItems();
    }

    private void loadItems() {
        HttpApi.fetchConsultDictItems(consultType, new UploadCallback<String>() {
            @Override
            public void onFinished() {
                // Closes both the pull-down and the pull-up state, so the header resets whichever
                // gesture started the request.
                refreshList.onPullDownRefreshComplete();
                refreshList.onPullUpRefreshComplete();
                refreshList.setLastUpdatedLabel(TimeUtil.getCurrentTime());
            }

            @Override
            public void onError(String error) {
            }

            @Override
            public void onSuccess(String data) {
                List<ConsultApplyItem> newItems = ResponseParser.parseConsultApplyItems(data);
                // A null parse leaves the rows already on screen; an empty list clears them.
                if(newItems != null){
                    items.clear();
                    items.addAll(newItems);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
