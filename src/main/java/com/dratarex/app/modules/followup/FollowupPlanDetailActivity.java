/*
 * Shows the detail rows of one follow-up plan. initViews sets the caption and plan id from the
 * intent. bindAdapter then attaches a PlanDetailAdapter over the planDetails list and calls
 * loadPlanDetails, which fills that same list from the server and notifies the adapter.
 */
package com.dratarex.app.modules.followup;

import android.widget.ListView;
import android.widget.TextView;

import com.dratarex.app.adapter.PlanDetailAdapter;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.model.AppContext;
import com.dratarex.app.model.SendPlanDetail;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_followup_followupplandetail)
public class FollowupPlanDetailActivity extends BaseActivity {
    @ViewInject(R.id.tv_caption)
    private TextView captionView;//标题
    @ViewInject(R.id.listview_plandetail)
    private ListView listView;

    private PlanDetailAdapter adapter;
    private int planId = 0;//计划ID
    private List<SendPlanDetail> planDetails = new ArrayList<SendPlanDetail>(); //随访计划明细

    /**
     * The adapter is attached before the request is sent because the success callback calls
     * notifyDataSetChanged on it. The adapter reads planDetails directly, so the list is refilled
     * in place rather than replaced.
     */
    private void bindAdapter() {
        adapter = new PlanDetailAdapter(getBaseContext(), planDetails);
        listView.setAdapter(adapter);
        loadPlanDetails();
    }

    //从服务器获取随访计划明细
    private void loadPlanDetails() {
        if (AppContext.getDoctorSession() != null) {
            HttpApi.fetchFollowUpPlanDetail(AppContext.getDoctorSession().getHospId(), planId, new UploadCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    List<SendPlanDetail> dList = ResponseParser.parseSendPlanDetails(result);
                    // Only a non-empty result replaces the rows. A null or empty result keeps what
                    // is already shown, which at first is an empty list.
                    if (dList != null) {
                        if (dList.size() > 0) {
                            planDetails.clear();
                            planDetails.addAll(dList);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onError(String ex) {
                    showToast("获取计划明细失败！");
                }
            });
        }
    }

    @Override
    public void initViews() {
        captionView.setText(getStringExtra("Caption"));
        // planId must be read before bindAdapter starts the request that uses it.
        planId = getIntExtra("PlanId");
        bindAdapter();
    }
}
