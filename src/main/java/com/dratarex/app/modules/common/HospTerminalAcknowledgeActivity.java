/*
 * Lists a patient's outpatient prescription bills, each with its recipe items, and lets the doctor
 * confirm chosen bills at the terminal. initViews reads the card number, sets up the
 * pull-to-refresh expandable list and calls loadBills. loadBills clears the shared lists and
 * fetches from HttpApi; the parsed groups are split in onFinished and then bound through a fresh
 * adapter. The confirm button joins the selected bill numbers, asks for confirmation and posts
 * them, and the result dialog reloads the list when dismissed. Both requests take the hospital id
 * and getHisCode value from the doctor session in AppContext.
 */
package com.dratarex.app.modules.common;

import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.util.TimeUtil;
import com.dratarex.app.adapter.OutpatientReceiptAdapter;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.model.AppContext;
import com.dratarex.app.model.OutpatientConfirmBill;
import com.dratarex.app.model.OutpatientConfirmGroup;
import com.dratarex.app.model.RecipeItem;
import com.dratarex.app.util.Callbacks;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.dialog.AlertDialog2;
import com.dratarex.components.dialog.ConfirmDialog;
import com.dratarex.components.refreshview.RefreshBase;
import com.dratarex.components.refreshview.RefreshExpandableListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.CustomTitleView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_common_hospterminalacknowledge)
@CustomTitleView(R.layout.layout_captionview_zhongduanqueren)
public class HospTerminalAcknowledgeActivity extends BaseActivity {

    @ViewInject(R.id.tv_caption)
    private TextView caption_textView;

    /**
     * Visible only when a load ends with no groups; its message is switched between a load-failure
     * text and a no-record text by the load callbacks.
     */
    @ViewInject(R.id.layout_common_norecrod)
    private View norecord_layout;
    @ViewInject(R.id.tv_common_norecrod_message)
    private TextView norecord_message;

    //确认部分
    @Event(R.id.ll_zhongduanqueren)
    private void confirmClicked(View v) {
        // adapter stays null until the first load finishes and bindBills runs, so a tap before
        // then only shows a toast.
        if (adapter == null) {
            showToast("没有找到数据");
            return;
        }

        if (TextUtils.isEmpty(cardNo)) {
            showToast("没有找到病历号，请重试");
            this.finish();
        }

        // Both request arguments come from the doctor session, so without it the screen closes
        // instead of sending.
        if (AppContext.getDoctorSession() == null) {
            showToast("数据丢失，请重试");
            this.finish();
            return;
        }

        // Only bills ticked in the adapter are sent; an empty selection stops here without any
        // request.
        List<OutpatientConfirmBill> list = adapter.getSelectedGroups();
        if (list.size() <= 0) {
            showToast("请选择处方");
            return;
        }
        //拼接
        String billNumbers = "";
        // Builds a comma-separated list, e.g. bills 101 and 102 give "101,102,"; the list holds at
        // least one bill here, so there is always a trailing comma for the substring to drop,
        // leaving "101,102".
        for (OutpatientConfirmBill bill : list) {
            billNumbers += "" + bill.getBillNo() + ",";
        }
        final String billNoList = billNumbers.substring(0, billNumbers.length() - 1);
        // The bill count is wrapped in a colored font tag because the dialog renders this text
        // through setMessageHtml.
        String message = "你选择了<font color=\"#25B9F0\">" + String.valueOf(list.size()) + "</font>条处方记录，是否继续？";

        new ConfirmDialog(this, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onPositive() {
                showLoading();
                //终端确认
                HttpApi.confirmBills(AppContext.getDoctorSession().getHospId(), AppContext.getDoctorSession().getHisCode(), cardNo, billNoList, new UploadCallback<String>() {
                    @Override
                    public void onError(String reason) {
                        //错误信息
                        showResult("确认失败", "服务器错误,终端确认失败!");
                    }

                    @Override
                    public void onSuccess(String resultData) {
                        // Success is only a body exactly equal to OK; any other reply text goes to
                        // the failure dialog.
                        if (resultData.equals("OK")) {
                            showResult("确认成功", "终端确认成功!");
                        } else {
                            showResult("确认失败", "终端确认失败!");
                        }
                    }
                });
            }

            @Override
            public void onNegative() {

            }
        }).setTitleText("终端确认").setMessageHtml(message).setPositiveHtml("继续").show();
    }


    /**
     * Both confirm outcomes end here; the dialog is shown through runAfterDelay and cannot be
     * cancelled, so its positive button is the only way out, and that button re-fetches the list
     * with loadBills.
     */
    private void showResult(String title, String message) {
        runAfterDelay(new Callbacks.Trigger() {
            @Override
            public void handler() {
                new AlertDialog2(HospTerminalAcknowledgeActivity.this, new AlertDialog2.PositiveListener() {
                    @Override
                    public void onPositive() {
                        //重新加载列表
                        loadBills();
                    }
                }).setCancelableOption(false).setTitleText(title).setMessageHtml(message).show();
            }
        });
    }

    @ViewInject(R.id.grouplistview_chufang)
    private RefreshExpandableListView refreshListView;
    private ExpandableListView expandableListView;
    private OutpatientReceiptAdapter adapter;
    private String cardNo;

    /**
     * Index of the open group, -1 before any expansion; kept across reloads so the same position
     * reopens when it still exists.
     */
    private int expandedGroupIndex = -1;

    /**
     * groupList holds the parsed server groups; prescriptions and childLists are parallel lists
     * built from it in onFinished, where index i in both belongs to the same group.
     */
    private List<OutpatientConfirmGroup> groupList = new ArrayList<>();
    private List<OutpatientConfirmBill> prescriptions = new ArrayList<>();
    private List<List<RecipeItem>> childLists = new ArrayList<>();


    private void bindBills() {
        // A new adapter is built on every load. It wraps the same prescriptions and childLists
        // instances that loadBills clears and refills.
        adapter = new OutpatientReceiptAdapter(getBaseContext(), prescriptions, childLists);
        // Keeps one group open at a time: expanding a group collapses the previously open one,
        // provided its index is still inside the current list.
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {//监听列表展开
            @Override
            public void onGroupExpand(int groupPosition) {
                if (expandedGroupIndex >= 0 && expandedGroupIndex < prescriptions.size()) {
                    if (expandedGroupIndex != groupPosition)
                        expandableListView.collapseGroup(expandedGroupIndex);
                }
                expandedGroupIndex = groupPosition;
            }
        });
        expandableListView.setAdapter(adapter);
        // A remembered index is reused when in range; otherwise, e.g. index 3 with only 2 bills,
        // it resets to 0 so the first group opens.
        if (prescriptions.size() > 0) {
            if (expandedGroupIndex < 0 || expandedGroupIndex >= prescriptions.size())
                expandedGroupIndex = 0;
            expandableListView.expandGroup(expandedGroupIndex);

        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Without a session nothing is cleared or fetched, because the request needs the session's
     * hospital id and HIS code.
     */
    private void loadBills() {
        if (AppContext.getDoctorSession() == null)
            return;
        showLoading();
        // Clearing before the request and notifying the old adapter empties the visible list while
        // loading, and keeps onFinished from appending to the previous bills.
        groupList.clear();
        prescriptions.clear();
        childLists.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        HttpApi.fetchOutpatientConfirmList(AppContext.getDoctorSession().getHospId(), AppContext.getDoctorSession().getHisCode(), cardNo, new UploadCallback<String>() {
            @Override
            public void onError(String reason) {
                // groupList stays empty on error, so onFinished shows the no-record area with this
                // retry message.
                norecord_message.setText("加载失败，请下拉刷新重试");
            }

            @Override
            public void onSuccess(String resultData) {
                norecord_message.setText("很抱歉，没有找到相关处方记录");
                //解析
                List<OutpatientConfirmGroup> groups = ResponseParser.parseOutpatientConfirmGroups(resultData);
                // Groups are only collected here; splitting into bills and items happens in
                // onFinished.
                groupList.addAll(groups);
            }

            @Override
            public void onFinished() {
                // Rebuilds prescriptions and childLists from groupList, shows either the no-record
                // area or the confirm bar depending on whether any group arrived, ends both
                // refresh states and rebinds a new adapter.
                dismissLoadingDelayed();
                //拆分出列表
                for (OutpatientConfirmGroup group : groupList) {
                    HospTerminalAcknowledgeActivity.this.prescriptions.add(group.getOutpatientConfirmGroup());
                    childLists.add(group.getChildOutpatientConfirm());
                }
                norecord_layout.setVisibility((groupList.size() > 0) ? View.GONE : View.VISIBLE);
                confirmLayout.setVisibility((groupList.size() > 0) ? View.VISIBLE : View.GONE);
                refreshListView.onPullDownRefreshComplete();
                refreshListView.onPullUpRefreshComplete();
                refreshListView.setLastUpdatedLabel(TimeUtil.getCurrentTime());
                bindBills();
            }
        });
    }


    /**
     * Same view id as the confirm click target, so hiding this layout also removes the confirm
     * button when there are no bills.
     */
    @ViewInject(R.id.ll_zhongduanqueren)
    private LinearLayout confirmLayout;

    @Override
    public void initViews() {
        caption_textView.setText("终端确认");
        norecord_message.setText("很抱歉，没有找到相关处方记录");

        // The card number from the CARD_NO extra is passed to both the list request and the
        // confirm request.
        cardNo = getStringExtra("CARD_NO");
        if (TextUtils.isEmpty(cardNo)) {
            showToast("没有找到病历号");
            this.finish();
        }

        // Styles the inner list: no scrollbars, no overscroll glow, no dividers and no default
        // group arrows.
        expandableListView = refreshListView.getRefreshableView();
        expandableListView.setHorizontalScrollBarEnabled(false);
        expandableListView.setVerticalScrollBarEnabled(false);
        expandableListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        expandableListView.setDividerHeight(0);
        expandableListView.setGroupIndicator(null);

        // Only pull-down does anything, and it repeats loadBills; the pull-up handler is empty and
        // pull-loading is disabled below.
        refreshListView.setOnRefreshListener(new RefreshBase.RefreshListener<ExpandableListView>() {
            @Override
            public void onPullDownToRefresh(RefreshBase<ExpandableListView> refreshView) {
                loadBills();
            }

            @Override
            public void onPullUpToRefresh(RefreshBase<ExpandableListView> refreshView) {
            }
        });

        refreshListView.setPullLoadEnabled(false);
        refreshListView.setLastUpdatedLabel(TimeUtil.getCurrentTime());
        loadBills();
    }
}
