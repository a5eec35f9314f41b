/*
 * Lets the user pick an expert for a consultation from the doctors of one hospital and department,
 * then returns that choice to the calling screen. initViews reads REF_HOSP_ID, REF_DEPT_ID and the
 * current choice from the extras before initListView runs. That order means the ids are set by the
 * time the first loadDoctors call sends them. loadDoctors refills the shared doctors list shown by
 * ConsultDoctorAdapter. A tap finishes with RESULT_OK and the picked DoctorItem under
 * REF_RETURN_ITEM.
 */
package com.dratarex.referral.huizhen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.util.TimeUtil;
import com.dratarex.app.adapter2.ConsultDoctorAdapter;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.model2.DoctorItem;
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
 * 选择专家
 * */
@ContentView(R.layout.activity_referral_huizhen_apply_item)
public class HuizhenApplyItemDoctActivity extends BaseActivity {
    @ViewInject(R.id.refresh_items)
    private RefreshListView refreshList;

    /**
     * Doctor the caller sent as the current choice, passed to the adapter with the list.
     */
    private DoctorItem selectedDoctor;

    @ViewInject(R.id.tv_caption)
    private TextView captionText;

    /**
     * The adapter holds this same list, so updates clear and refill it in place.
     */
    private List<DoctorItem> doctors = new ArrayList<>();
    private ConsultDoctorAdapter adapter;
    private ListView listView;

    /**
     * Hospital and department ids that scope the doctor request. Both come from the intent extras
     * in initViews.
     */
    int hospId;
    int deptId;

    @Override
    public void initViews() {
        captionText.setText("选择专家");

        hospId = getIntExtra("REF_HOSP_ID");
        deptId = getIntExtra("REF_DEPT_ID");
        selectedDoctor = (DoctorItem) getSerializableExtra("REF_RETURN_ITEM");
        initListView();
    }

    private void initListView() {
        listView = refreshList.getRefreshableView();
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setHorizontalScrollBarEnabled(false);
        listView.setVerticalScrollBarEnabled(true);
        listView.setDivider(null);
        listView.setDividerHeight(0);

        adapter = new ConsultDoctorAdapter(this, doctors, selectedDoctor);
        listView.setAdapter(adapter);

        refreshList.setOnRefreshListener(new RefreshBase.RefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(RefreshBase<ListView> refreshView) {
                loadDoctors();
            }

            @Override
            public void onPullUpToRefresh(RefreshBase<ListView> refreshView) {
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Local variable for the tapped row; selectedDoctor is not changed, because the
                // screen closes immediately after.
                DoctorItem selectedItem = (DoctorItem) listView.getItemAtPosition(position);
                Intent data = new Intent();
                Bundle bundle = new Bundle();
                // Reuses the REF_RETURN_ITEM key the current choice came in under, so the caller
                // reads the result with the same key.
                bundle.putSerializable("REF_RETURN_ITEM", selectedItem);
                data.putExtras(bundle);
                setResult(RESULT_OK, data);
                close();
            }
        });
        // Pull-up stays off because fetchConsultDoctors takes no page arguments and returns the
        // list in one reply.
        refreshList.setPullLoadEnabled(false);

        refreshList.setLastUpdatedLabel(TimeUtil.getCurrentTime());
        loadDoctors();
    }

    private void loadDoctors() {
        HttpApi.fetchConsultDoctors(hospId, deptId, new UploadCallback<String>() {
            @Override
            public void onFinished() {
                // Both refresh states close here, so the header resets after both the first load
                // and a pull-down.
                refreshList.onPullDownRefreshComplete();
                refreshList.onPullUpRefreshComplete();
                refreshList.setLastUpdatedLabel(TimeUtil.getCurrentTime());
            }

            @Override
            public void onError(String error) {
            }

            @Override
            public void onSuccess(String data) {
                List<DoctorItem> newItems = ResponseParser.parseDoctorItems(data);

                // A null parse keeps the old rows, while an empty result clears them.
                if(newItems != null){
                    doctors.clear();
                    doctors.addAll(newItems);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
