/*
 * Loads the purchase records of the project held by LectureDetail2Activity.instance page by page,
 * lists them and shows the total taken from the first record. Like the comment list, it has a
 * static instance that lets the host call loadNextPage and reload. Each non-empty response appends
 * to payRecords and advances pageIndex, and setMoreDataAvailable reports whether a full page
 * arrived; completeRefresh is called from onFinished. initViews must run first so the adapter
 * exists before any response.
 */
package com.dratarex.app.modules.personal.Lecture;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dratarex.app.adapter.LectureBuyAdapter;
import com.dratarex.app.base.BaseFragment;
import com.dratarex.app.model.LectureProject;
import com.dratarex.app.model.Purchase;
import com.dratarex.app.util.NumberFormatUtil;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.NeverScrollListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * < 购买记录 >
 */
@ContentView(R.layout.fragment_d2_pay)
public class LecturePayListFragment extends BaseFragment {
    /**
     * Public so that others can call loadNextPage for the next page or reload to start over.
     */
    public static LecturePayListFragment instance;
    @ViewInject(R.id.view_pay_content) private View contentView;
    @ViewInject(R.id.refreshListView_pay)
    private NeverScrollListView listView;
    @ViewInject(R.id.tv_amout)
    private TextView amountText;
    private List<Purchase> payRecords = new ArrayList<>();
    private LectureBuyAdapter adapter;
    public boolean hasMore = true;



    /**
     * pageIndex is the page index and only advances when a page returns items.
     */
    private void loadRecords() {
        if (LectureDetail2Activity.instance == null) return;
        LectureProject project = LectureDetail2Activity.instance.getProject();
        if (project == null) return;
        // Sales are fetched by the project's topic id. onError is empty, so a failed page leaves
        // the records, pageIndex and the more-data flag as they were.
        HttpApi.fetchLectureSales(project.getTopicId(),pageIndex,pageSize, new UploadCallback<String>() {
            @Override
            public void onError(String error) {
            }

            @Override
            public void onSuccess(String response) {
                List<Purchase> records = ResponseParser.parsePurchases(response);
                if (records.size() > 0) {
                    pageIndex++;
                    LecturePayListFragment.this.payRecords.addAll(records);
                    adapter.notifyDataSetChanged();
                    // Only a full page keeps loading open: if pageSize is 20, 20 records return
                    // early here with loading enabled, while 12 records fall through and disable
                    // it.
                    if (records.size() == pageSize) {

                        hasMore = true;
                        updateLoadMore(true);
                        return;
                    }

                }
                // Short and empty pages both end here.
                hasMore = false;
                updateLoadMore(false);

            }

            @Override
            public void onFinished() {
                if (LectureDetail2Activity.instance != null) {
                    LectureDetail2Activity.instance.completeRefresh();
                }
                // the first page carries the total amount
                if (pageIndex == 1 && payRecords.size() > 0) {
                    // pageIndex is 1 only right after the first non-empty page, so later pages
                    // never rewrite the total. If the first page is empty, the amount text is left
                    // unchanged.
                    amountText.setText("("+ NumberFormatUtil.formatDouble(payRecords.get(0).getTotal()) +")");
                }
            }
        });
    }

    private void updateLoadMore(boolean avaliable) {
        if (LectureDetail2Activity.instance != null) {
            LectureDetail2Activity.instance.setMoreDataAvailable(avaliable);
        }
    }

    @Override
    public void initViews() {
        instance = this;
        // The adapter wraps payRecords itself, so rows appear by mutating that list and calling
        // notifyDataSetChanged; the shown code never reassigns it.
        adapter = new LectureBuyAdapter(getActivity(), payRecords);
        listView.setAdapter(adapter);
        reload("");
    }

    public void loadNextPage() {
        // listView is null before view injection, so an early call sends no request.
        if (listView != null) {
            Log.e("refresh","refresh");
            loadRecords();
        }
    }

    /**
     * Clearing payRecords and resetting pageIndex to 0 means the amount shown next comes from the
     * new first page. If that page is empty, the old amount text stays on screen.
     */
    public void reload(String keyword) {
        pageIndex = 0;
        payRecords.clear();
        itemCount = payRecords.size();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        loadRecords();
    }

    public void setContentVisible(boolean visible) {
        // contentView is null until injection, and the call is then ignored.
        if (contentView != null) {
            contentView.setVisibility(visible? View.VISIBLE : View.GONE);
        }
    }
}
