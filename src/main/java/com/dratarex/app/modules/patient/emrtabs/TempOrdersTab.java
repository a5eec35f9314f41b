/*
 * Loads and lists the temporary medication orders of one hospital stay inside a tab of the patient
 * record screen. initViews picks the stay from MedRecordActivity or PatientEmrInhDetailActivity,
 * binds OrderAdapter to the list, sets the empty text, and calls loadOrders. loadOrders clears the
 * list, then requests orders of type "1" for the stay's hospital id and sequence number. A
 * non-empty parsed result replaces the list. A one-second delayed step after the request ends
 * hides the loading label and shows either the list or the no-record view.
 */
package com.dratarex.app.modules.patient.emrtabs;

import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratarex.app.adapter.OrderAdapter;
import com.dratarex.app.base.BaseFragment;
import com.dratarex.app.model.MedicationOrder;
import com.dratarex.app.model.record.CaseSeeRecord;
import com.dratarex.app.modules.patient.emr.PatientEmrInhDetailActivity;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.referral.MedRecordActivity;
import com.dratarex.components.NeverScrollListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_emr_tab_longorders)
public class TempOrdersTab extends BaseFragment {
    @ViewInject(R.id.listview_orders) private NeverScrollListView ordersListView;
    @ViewInject(R.id.ll_order_content) private LinearLayout contentLayout;
    @ViewInject(R.id.layout_common_norecrod) private View layout_norecrod;
    @ViewInject(R.id.tv_common_norecrod_message) private TextView tv_norecrod_message;
    @ViewInject(R.id.tv_loading) private TextView tvLoading;
    /**
     * Stays null if neither host provides a stay; loadOrders then makes no request.
     */
    private CaseSeeRecord inHospRecord;
    private OrderAdapter orderAdapter;
    /**
     * Changed only in place, with orderAdapter notified after each change.
     */
    private List<MedicationOrder> list = new ArrayList<>();

    /**
     * Set in initViews and never reset in this class.
     */
    public static TempOrdersTab instance;

    //获取临时医嘱
    private void loadOrders(){
        // The list is emptied before the request, so a failed reload shows no stale orders.
        if (inHospRecord!=null){
            tvLoading.setVisibility(View.VISIBLE);
            if (orderAdapter != null) {
                list.clear();
                orderAdapter.notifyDataSetChanged();
            }
            // Type "1" selects this tab's orders, where LongOrdersTab sends "0" with the same
            // other arguments.
            HttpApi.getInHospOrders(String.valueOf(1), inHospRecord.getHospId(), inHospRecord.getSquenceNo(), new UploadCallback<String>() {
                @Override
                public void onFinished() {
                    if (PatientEmrInhDetailActivity.instance != null)
                        PatientEmrInhDetailActivity.instance.scrollToTop();
                    // The Handler binds to the looper of the thread running onFinished. The
                    // delayed step reads the size of the list one second after the request ends.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            tvLoading.setVisibility(View.GONE);
                            // For example, two orders hide the no-record view and show the list,
                            // while none show the no-record view with its current text.
                            layout_norecrod.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
                            ordersListView.setVisibility(list.size() > 0 ?  View.VISIBLE : View.GONE);
                        }
                    }, 1000);
                }

                @Override
                public void onSuccess(String result) {
                    List<MedicationOrder> mlist= ResponseParser.parseMedicationOrders(result);
                    // A null or empty result leaves the list as cleared in loadOrders. Otherwise
                    // the parsed orders replace its contents.
                    if (mlist!=null&&mlist.size()>0){
                        list.clear();
                        list.addAll(mlist);
                        orderAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onError(String ex) {
                    // Because the list is empty after a failure, the delayed step in onFinished
                    // shows this message.
                    tv_norecrod_message.setText("获取临时医嘱失败");
                }
            });
        }
    }

    @Override
    public void initViews() {
        instance = this;
        // Opened from the platform's 查看病历, the record is the stay that screen was given.
        if (getActivity() instanceof MedRecordActivity)
            inHospRecord = ((MedRecordActivity) getActivity()).stay;
        else if (PatientEmrInhDetailActivity.instance!=null)
            inHospRecord = PatientEmrInhDetailActivity.instance.getEmrRecord();
        // The adapter is created before loadOrders so that onSuccess can notify it.
        orderAdapter=new OrderAdapter(getActivity(),list);
        ordersListView.setAdapter(orderAdapter);
        // This is the default empty text, kept when a load succeeds without orders.
        tv_norecrod_message.setText("暂无临时医嘱");
        loadOrders();
    }

    public void setTabVisibility(int index){
        // This tab answers to index 2; for any other index its content area is hidden.
        contentLayout.setVisibility(index == 2 ? View.VISIBLE : View.GONE);
    }
}
