/*
 * Shows the consultations the current user received, as a paged list with pull-down refresh and
 * pull-up loading. refresh clears the shared items list and paging state, bumps requestGeneration
 * and fetches the first page. loadMore fetches further pages while the list still reports more
 * data. Each reply appends its rows, moves pageIndex on and compares its size to pageSize to
 * decide whether paging continues. A reply from before the latest refresh is discarded. Tapping a
 * row opens HuizhenDetailActivity for its record id, and the static instance exposes refresh and
 * setReceiveVisible to other code.
 */
package com.dratarex.referral.huizhen;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.common.util.TimeUtil;
import com.dratarex.app.adapter2.ReferralConsultAdapter;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.base.BaseFragment;
import com.dratarex.app.model2.ConsultDetail;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.refreshview.RefreshBase;
import com.dratarex.components.refreshview.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 我接收的会诊
 * */
@ContentView(R.layout.fragment_ref_huizhen_receive)
public class HuizhenReceiveFragment extends BaseFragment {
    @ViewInject(R.id.listview_hz_ref_rev)
    private RefreshListView refreshList;

    @ViewInject(R.id.hz_receive)
    private View receiveView;

    private ReferralConsultAdapter adapter;
    /**
     * The adapter holds this same list. It is emptied on refresh and extended by each page reply.
     */
    private List<ConsultDetail> items = new ArrayList<>();
    /**
     * Incremented by every refresh so that replies to earlier requests can be recognised and
     * dropped.
     */
    private int requestGeneration;

    private ListView listView;

    /**
     * Points to the most recently created fragment, assigned in initViews.
     */
    public static HuizhenReceiveFragment instance;

    @Override
    public void initViews() {
        instance = this;
        initList();
    }

    private void initList() {
        listView = refreshList.getRefreshableView();
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setHorizontalScrollBarEnabled(false);
        listView.setVerticalScrollBarEnabled(true);
        listView.setDivider(null);
        listView.setDividerHeight(0);

        adapter = new ReferralConsultAdapter(getActivity(), items);
        listView.setAdapter(adapter);

        refreshList.setOnRefreshListener(new RefreshBase.RefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(RefreshBase<ListView> refreshView) {
                // Pull-down starts over from the first page.
                refresh("");
            }

            @Override
            public void onPullUpToRefresh(RefreshBase<ListView> refreshView) {
                // Pull-up goes through loadMore, which checks the more-data flag first.
                loadMore();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ConsultDetail selectedRecord = (ConsultDetail) listView.getItemAtPosition(position);
                if (selectedRecord != null) {
                    Intent intent = new Intent(getActivity(), HuizhenDetailActivity.class);
                    putExtra(intent, "REF_ID", selectedRecord.getRecordId());
                    startActivity(intent);
                }
            }
        });
        // Pull-up loading is enabled because received consults arrive page by page.
        refreshList.setPullLoadEnabled(true);
        refreshList.setLastUpdatedLabel(TimeUtil.getCurrentTime());
        refresh("");
    }

    /**
     * Fetches one page of received consults, with pageIndex as the page counter and pageSize
     * as the page size. Rows are appended, so a fresh list relies on refresh clearing items first.
     */
    private void loadData() {
        // Taken before the request so the reply can detect a later refresh. Example: with the
        // counter at 3 a page is requested, and a refresh then raises the counter to 4; the old
        // reply returns early and the cleared list stays clean.
        final int generation = requestGeneration;
        HttpApi.fetchReceivedConsults(pageIndex, pageSize, new UploadCallback<String>() {
            @Override
            public void onFinished() {
                // Closes both gesture states even for a stale reply, so the indicator resets
                // either way.
                refreshList.onPullDownRefreshComplete();
                refreshList.onPullUpRefreshComplete();
                refreshList.setLastUpdatedLabel(TimeUtil.getCurrentTime());
            }

            @Override
            public void onError(String error) {
                // No toast is shown once the fragment has lost its activity.
                if (getActivity() != null)
                    showToast(error);
            }

            @Override
            public void onSuccess(String data) {
                if (generation != requestGeneration)
                    return;
                List<ConsultDetail> newItems = ResponseParser.parseConsultDetails(data);
                if (newItems != null) {
                    // Moves to the next page only when parsing produced a list, so a bad reply
                    // leaves the next request on the same page.
                    pageIndex++;
                    if (newItems.size() > 0) {
                        items.addAll(newItems);
                        adapter.notifyDataSetChanged();
                        // A full page means there may be more. With pageSize 10, a page of 10
                        // rows leaves loading on, while 7 or 0 rows ends the list.
                        if (newItems.size() == pageSize)
                            refreshList.setHasMoreData(true);
                        else
                            refreshList.setHasMoreData(false);
                    } else {
                        // An empty page turns paging off and leaves the existing rows in place.
                        refreshList.setHasMoreData(false);
                    }
                }
            }
        });
    }

    public void loadMore() {
        // After the last page has loaded, further pull-ups send no request.
        if (refreshList != null && refreshList.isHasMoreData() == true) {
            loadData();
        }
    }

    public void refresh(String key) {
        if (refreshList != null)
            refreshList.setHasMoreData(true);

        // Bumped before clearing, so any reply still pending for the old list is ignored.
        requestGeneration++;
        pageIndex = 0;
        items.clear();
        // itemCount follows the cleared list and becomes zero.
        itemCount = items.size();
        // The adapter is null until initList has run, so an early refresh only resets the data.
        if (adapter != null)
            adapter.notifyDataSetChanged();

        loadData();
    }

    public void setReceiveVisible(boolean visible) {
        // Toggles the hz_receive view. Other code can call this through instance.
        receiveView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
