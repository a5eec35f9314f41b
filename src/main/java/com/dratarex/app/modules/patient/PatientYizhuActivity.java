/*
 * Shows an inpatient's medication orders under two tabs, using the InpatientRecord passed as
 * FOLLOWUP_BEAN. initViews closes the screen if that record is missing; otherwise it binds an
 * adapter to the shared orders list, fills the patient header and loads the first tab. Each tab
 * tap sets tabIndex and calls showSelectedTab, which recolours the tabs and calls loadOrders.
 * loadOrders empties the list, requests the orders for tabIndex, the session's hospital id and the
 * record's sequence code, and refreshes the adapter when the request finishes.
 */
package com.dratarex.app.modules.patient;

import android.view.View;
import android.widget.TextView;

import com.dratarex.app.adapter.OrderAdapter;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.model.AppContext;
import com.dratarex.app.model.InpatientRecord;
import com.dratarex.app.model.MedicationOrder;
import com.dratarex.app.util.AppUtil;
import com.dratarex.app.util.Callbacks;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.NeverScrollListView;
import com.dratarex.components.ReboundScrollView;
import com.dratarex.components.RoundBorderImageView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_patient_yizhu)
public class PatientYizhuActivity extends BaseActivity {


    //随访类型 0进行中1完成
    private int followUpState;//随访类型 0进行中1完成
    /**
     * Sent to the server as its decimal string, "0" or "1", to choose the order type.
     */
    private int tabIndex = 0;//0长期 1临时
    //随访获取详细个人信息
    private InpatientRecord followUpInfo;
    @ViewInject(R.id.tv_caption)
    private TextView captionView;

    @ViewInject(R.id.scrollview_panel)
    private ReboundScrollView scrollPanel;

    //切换布局
    @ViewInject(R.id.tv_yizhu_long)
    private TextView longTermTab;
    @ViewInject(R.id.tv_yizhu_short)
    private TextView shortTermTab;

    @ViewInject(R.id.listview_orders)
    private NeverScrollListView ordersList;

    private OrderAdapter adapter;
    /**
     * Shared with the adapter and changed only in place, never reassigned, so the adapter always
     * sees the current contents.
     */
    private List<MedicationOrder> orders = new ArrayList<>();


    /**
     * 详细信息部分
     */
    @ViewInject(R.id.iv_image)//头像
    private RoundBorderImageView avatarView;

    @ViewInject(R.id.tv_name)//姓名
    private TextView nameView;

    @ViewInject(R.id.tv_state)//随访状态，已完成未完成
    private TextView stateView;

    @ViewInject(R.id.tv_dept)
    private TextView deptView;

    @ViewInject(R.id.tv_inhcode)
    private TextView inhCodeView;


    private void showSelectedTab() {
        highlightTab();
        loadOrders();
    }

    private void showPatientInfo() {
        //填充个人信息
        if (followUpInfo != null) {
            x.image().bind(avatarView, followUpInfo.getHeadUrl(), AppUtil.getNoUserImageOptions());
            // followUpState 0 shows the unfinished label, and every other value shows the finished
            // one.
            stateView.setText(followUpState == 0 ? getResources().getString(R.string.t_followup_unfinish) : getResources().getString(R.string.t_followup_finished));
            nameView.setText(followUpInfo.getMedName());
            deptView.setText(followUpInfo.getDeptName());
            inhCodeView.setText(("住院号:" + followUpInfo.getInhCode()));
        }
    }

    //高亮当前选中的医嘱类型
    private void highlightTab() {
        // The selected tab is coloured blue and the other gets the remark colour.
        longTermTab.setTextColor(tabIndex == 0 ? getResources().getColor(R.color.blue) : getResources().getColor(R.color.remark));
        shortTermTab.setTextColor(tabIndex == 1 ? getResources().getColor(R.color.blue) : getResources().getColor(R.color.remark));
    }

    //按类型和住院流水号获取医嘱
    private void loadOrders() {
        // With no doctor session or no record, nothing is requested and no progress indicator is
        // shown.
        if (AppContext.getDoctorSession() != null && followUpInfo != null) {
            showProgress("获取中");
            // Emptying the list first means the previous tab's orders are not shown while the new
            // ones load.
            if (adapter != null) {
                orders.clear();
                adapter.notifyDataSetChanged();
            }
            HttpApi.getInHospOrders(String.valueOf(tabIndex), AppContext.getDoctorSession().getHospId(), followUpInfo.getInhSeqCode(), new UploadCallback<String>() {
                @Override
                public void onError(String error) {
                    showToast("获取医嘱失败，请重试");
                }

                @Override
                public void onSuccess(String response) {
                    List<MedicationOrder> list = ResponseParser.parseMedicationOrders(response);
                    // A null or empty result leaves the list empty, because it was already cleared
                    // before the request.
                    if (list != null && list.size() > 0) {
                        orders.clear();
                        orders.addAll(list);
                    }

                }

                @Override
                public void onFinished() {
                    // The scroll reset and adapter refresh are done after the request ends, so the
                    // outcome of the request does not decide whether they run.
                    runAfterDelay(new Callbacks.Trigger() {
                        @Override
                        public void handler() {
                            scrollPanel.scrollTo(0, 0);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            });
        }
    }


    /**
     * 选择当前
     */
    @Event(value = R.id.tv_yizhu_long)
    private void longYZ(View view) {
        // Tapping the tab that is already selected returns early and does not reload.
        if (tabIndex == 0) return;
        tabIndex = 0;
        showSelectedTab();

    }

    @Event(value = R.id.tv_yizhu_short)
    private void shortYZ(View view) {
        if (tabIndex == 1) return;
        tabIndex = 1;
        showSelectedTab();
    }





    @Override
    public void initViews() {
        captionView.setText("查看医嘱");
        followUpInfo = (InpatientRecord) getSerializableExtra("FOLLOWUP_BEAN");
        followUpState = getIntExtra("FOLLOWUP_STATE");
        // Without the record there is nothing to query, so the screen closes before the adapter is
        // created.
        if (followUpInfo == null) {
            showToast("获取患者信息失败，请重试");
            close();
            return;
        }
        // The adapter must exist before showSelectedTab, which clears and refreshes the list
        // through it.
        adapter = new OrderAdapter(this, orders);
        ordersList.setAdapter(adapter);
        showPatientInfo();
        showSelectedTab();
    }

}
