/*
 * Lets the user pick one inpatient record to send back to the calling screen, or type an inpatient
 * number by hand. initViews reads the hospital and member ids from the intent, builds the list
 * through setupList, then starts loadInpatientRecords; a pull-down runs that same load again. The
 * adapter and the activity share zhuyuanList, so each change to that list is followed by
 * notifyDataSetChanged. A tapped row and a typed number both end the activity with RESULT_OK and a
 * bundle under the KEY_INHOSPITAL_* keys.
 */
package com.dratarex.app.modules.personal.zhuanzhen_huizhen;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.common.util.TimeUtil;
import com.dratarex.app.adapter.HospitalizationAdapter;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.model.InpatientRecord2;
import com.dratarex.app.util.Callbacks;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.refreshview.RefreshBase;
import com.dratarex.components.refreshview.RefreshListView;

import java.util.LinkedList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.CustomTitleView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_hosp_zhuyuan)
@CustomTitleView(R.layout.layout_captionview_exbtn1)
public class HospZhuyuanActivity extends BaseActivity {
    @ViewInject(R.id.tv_caption)
    private TextView captionView;

    @ViewInject(R.id.listview_zhuyuan)
    private RefreshListView refreshListView;
    @ViewInject(R.id.layout_common_norecrod)
    private View emptyLayout;
    private HospitalizationAdapter adapter;
    private ListView listView;
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place rather than
     * replaced, so the adapter keeps reading the same object.
     */
    private List<InpatientRecord2> zhuyuanList = new LinkedList<>();
    @ViewInject(R.id.inhospital_no)
    private EditText inHospitalNoEdit;

    /**
     * Filled from intent extras in initViews and sent with every fetch.
     */
    private int memberId;
    private int hospId;

    /**
     * Wires the list view to the adapter and to the refresh control. Only pull-down does anything:
     * the pull-up listener is empty and pull-loading is turned off, so each load fetches the whole
     * list in one request.
     */
    private void setupList() {
        adapter = new HospitalizationAdapter(this, zhuyuanList);

        listView = refreshListView.getRefreshableView();
        listView.setHorizontalScrollBarEnabled(false);
        listView.setVerticalScrollBarEnabled(false);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setDividerHeight(10);
        listView.setAdapter(adapter);

        // 处理上下拉刷新事件
        refreshListView
                .setOnRefreshListener(new RefreshBase.RefreshListener<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            RefreshBase<ListView> refreshView) {
                        loadInpatientRecords();
                    }

                    // 上拉
                    @Override
                    public void onPullUpToRefresh(
                            RefreshBase<ListView> refreshView) {
                    }
                });

        refreshListView.setPullLoadEnabled(false);
        // Stamps a last-updated time before the first load finishes, so the pull header has a
        // label from the start.
        refreshListView.setLastUpdatedLabel(TimeUtil.getCurrentTime());

        listView.setAdapter(adapter);

        // Tapping a row returns that record's in-date, inpatient number and diagnosis name, looked
        // up in zhuyuanList by the clicked position. Any exception from the lookup or from
        // building the result is printed, and the screen stays open.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View viw,
                                    int position, long id) {
                try {
                    InpatientRecord2 zhu = zhuyuanList.get(position);
                    if (zhu != null) {
                        Intent result = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("KEY_INHOSPITAL_DATE", zhu.getInDate());
                        bundle.putString("KEY_INHOSPITAL_NO", zhu.getInPatientNo());
                        bundle.putString("KEY_INHOSPITAL_DIAGNOSIS", zhu.getIcdName());
                        result.putExtras(bundle);
                        setResult(RESULT_OK, result);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Empties the list and hides the empty placeholder before the request, so no stale rows show
     * while fetching. onFinished runs after either outcome; after the runAfterDelay delay it shows
     * the placeholder only if the list is still empty, ends both refresh states and restamps the
     * time. For example, a failed fetch shows a toast and then the placeholder, because the list
     * was cleared at the start.
     */
    private void loadInpatientRecords() {
        showLoading();
        zhuyuanList.clear();
        adapter.notifyDataSetChanged();
        emptyLayout.setVisibility(View.GONE);
        HttpApi.fetchInpatientList(hospId, memberId, new UploadCallback<String>() {
            @Override
            public void onSuccess(String data) {
                // A null parse result leaves the list empty. The adapter is notified here as
                // soon as the list changes.
                List<InpatientRecord2> beans = ResponseParser.parseInpatientRecords(data);
                if (beans != null) {
                    zhuyuanList.addAll(beans);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String msg) {
                // The list stays cleared, so the delayed onFinished step will show the empty
                // placeholder.
                showToast(msg);
            }

            @Override
            public void onFinished() {
                runAfterDelay(new Callbacks.Trigger() {
                    @Override
                    public void handler() {
                        adapter.notifyDataSetChanged();
                        emptyLayout.setVisibility(zhuyuanList.size() > 0 ? View.GONE : View.VISIBLE);
                        refreshListView.onPullDownRefreshComplete();
                        refreshListView.onPullUpRefreshComplete();
                        refreshListView.setLastUpdatedLabel(TimeUtil.getCurrentTime());
                    }
                });
            }
        });
    }

    @Override
    public void initViews() {
        captionView.setText(getStringExtra("Caption"));
        // These must be read before loadInpatientRecords(), which sends them in the fetch.
        hospId = getIntExtra("HospId");
        memberId = getIntExtra("MemberID");
        // setupList must come before the load, which calls adapter.notifyDataSetChanged and needs
        // the adapter to exist.
        setupList();
        loadInpatientRecords();
    }

    /**
     * Returns a typed inpatient number with an empty date and no diagnosis key. An empty field
     * shows a toast and keeps the screen open. TextUtils.isEmpty does not trim, so input made only
     * of spaces is accepted.
     */
    @Event(R.id.bt_exbutton1)
    private void done(View view) {
        if (!TextUtils.isEmpty(inHospitalNoEdit.getText().toString())) {
            Intent result = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("KEY_INHOSPITAL_DATE", "");
            bundle.putString("KEY_INHOSPITAL_NO", inHospitalNoEdit.getText().toString());
            result.putExtras(bundle);
            setResult(RESULT_OK, result);
            finish();
        } else {
            showToast("输入病历号");
        }
    }
}
