/*
 * Lists a member's visit records with pull-to-refresh paging. initViews reads the caption and
 * MemberID extras and configures the inner ListView; initListView then attaches the adapter, the
 * click handler and the refresh listener, and calls refresh(""). refresh resets the paging state
 * and the record list and calls fetchPage, while loadMore calls fetchPage only while the list
 * reports more data. fetchPage appends each parsed page to records and sets the has-more flag from
 * the page size. Clicking a row opens a clinic or inpatient detail screen chosen by seeType.
 */
package com.dratarex.app.modules.patient.emr;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.util.TimeUtil;
import com.dratarex.app.adapter.emr.EmrRecordAdapter;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.model.record.CaseSeeRecord;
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

@ContentView(R.layout.activity_emr_record)
public class PatientEmrRecordActivity extends BaseActivity {

    /**
     * Member whose records are listed; read from the MemberID extra in initViews and sent with
     * every page request.
     */
    private int memberId = 0;

    @ViewInject(R.id.tv_caption)
    private TextView captionText;

    @ViewInject(R.id.listview_records)
    private RefreshListView listView;

    @ViewInject(R.id.layout_common_norecrod)
    private View emptyView;

    private ListView recordListView;

    private EmrRecordAdapter recordAdapter;
    /**
     * refresh clears this list in place and fetchPage appends to it; each change is followed by
     * notifyDataSetChanged on the adapter built over it.
     */
    private List<CaseSeeRecord> records = new ArrayList<>();


    private  void initListView(){
        recordAdapter = new EmrRecordAdapter(getBaseContext(), records);
        recordListView.setAdapter(recordAdapter);
        recordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CaseSeeRecord record = records.get(position);
                // seeType 1 opens the clinic detail and 0 the inpatient detail; any other value
                // opens nothing. Both pass the record's seeId as the seeId extra.
                if (record.getSeeType() == 1) {
                    Intent intent = new Intent(PatientEmrRecordActivity.this, PatientEmrClincDetailActivity.class);
                    putSerializableExtra(intent, "seeId", record.getSeeId());
                    startActivity(intent);
                }
                if (record.getSeeType() == 0) {
                    Intent intent = new Intent(PatientEmrRecordActivity.this, PatientEmrInhDetailActivity.class);
                    putSerializableExtra(intent, "seeId", record.getSeeId());
                    startActivity(intent);
                }
            }
        });
        listView.setOnRefreshListener(new RefreshBase.RefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(RefreshBase<ListView> refreshView) {
                // A non-empty argument skips showLoading(); only the initial load below passes "".
                refresh("show");
            }

            @Override
            public void onPullUpToRefresh(RefreshBase<ListView> refreshView) {
                loadMore();
            }
        });

        listView.setPullLoadEnabled(true);
        listView.setLastUpdatedLabel(TimeUtil.getCurrentTime());
        // The empty argument makes this first load show the loading indicator.
        refresh("");
    }

    private void fetchPage() {
        // Loads page pageIndex and appends it to the field list.
        HttpApi.fetchCaseSeeRecords(memberId,pageIndex,pageSize, new UploadCallback<String>() {
            @Override
            public void onSuccess(String result) {
                List<CaseSeeRecord> pageRecords = ResponseParser.parseCaseSeeRecords(result);
                if (pageRecords != null) {
                    // pageIndex advances on any non-null parse, even an empty page; a null parse
                    // changes neither pageIndex nor the has-more flag.
                    pageIndex++;
                    if (pageRecords.size() > 0) {
                        PatientEmrRecordActivity.this.records.addAll(pageRecords);
                        recordAdapter.notifyDataSetChanged();
                        // Only a full page keeps paging on. Example with pageSize 10: 10 rows set
                        // has-more to true, while 7 or 0 rows set it to false.
                        if (pageRecords.size() == pageSize) {
                            listView.setHasMoreData(true);
                            return;
                        }
                    }
                    listView.setHasMoreData(false);
                }
            }

            @Override
            public void onFinished() {
                dismissLoadingDelayed();
                // The empty view shows whenever records is empty at the end of a request; both
                // refresh indicators are ended whichever gesture started the load.
                emptyView.setVisibility(records.size()>0 ? View.GONE :View.VISIBLE);
                listView.onPullDownRefreshComplete();
                listView.onPullUpRefreshComplete();
                listView.setLastUpdatedLabel(TimeUtil.getCurrentTime());
            }

            @Override
            public void onError(String error) {
                showToast(error);
            }
        });
    }

    public void loadMore() {
        // Pull-up loads nothing once a short page has cleared the has-more flag.
        if (listView != null && listView.isHasMoreData()) {
            fetchPage();
        }
    }

    public void refresh(String refresh) {
        if (TextUtils.isEmpty(refresh)) {
            showLoading();
        }
        // Re-enables paging so that a refresh after the last page can load again.
        if (listView != null)
            listView.setHasMoreData(true);
        pageIndex = 0;
        records.clear();
        // The list was just cleared, so pageNumber becomes 0.
        pageNumber = records.size();
        // The adapter is null if refresh runs before initListView has created it.
        if (recordAdapter != null) {

            recordAdapter.notifyDataSetChanged();
        }

        fetchPage();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void initViews() {
        captionText.setText(getStringExtra("Caption"));
        memberId = getIntExtra("MemberID");

        // recordListView must be set before initListView, which attaches the adapter and click
        // listener to it.
        recordListView = listView.getRefreshableView();
        recordListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recordListView.setHorizontalScrollBarEnabled(false);
        recordListView.setDividerHeight(0);
        recordListView.setDivider(getResources().getDrawable(android.R.color.transparent));

        initListView();
    }
}
