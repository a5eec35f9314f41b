/*
 * Lets the user pick a HospitalInfo from a paged list that HttpApi.fetchNearbyHospitals loads for
 * the stored longitude and latitude, optionally narrowed by search text. The listener constructor
 * stores the coordinates and starts the first search through initList. The keyboard action, the
 * search button and a pull-down reset paging in searchHospitals, and a pull-up fetches the next
 * page through loadMore. Replies are matched against requestSeq so that only the latest search
 * fills hospitals, which backs the adapter. A tap hands the chosen entry to
 * OnNearbyHospitalListener and dismisses; with the activity constructor, the input button instead
 * opens ContentSetActivity for a result.
 */
package com.dratarex.app.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.common.util.TimeUtil;
import com.dratarex.app.adapter.BaseListAdapter;
import com.dratarex.app.base.BaseDialog;
import com.dratarex.app.model.HospitalInfo;
import com.dratarex.app.modules.common.ContentSetActivity;
import com.dratarex.app.modules.login.RegisterUserInfoActivity;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.edittext.ClearEditText;
import com.dratarex.components.refreshview.RefreshBase;
import com.dratarex.components.refreshview.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * @Title: NearbyHospitalDialog.java
 * @Description: 加载附近的医院, 可搜索(直接从后台加载, 根据不同条件 )
 */
public class NearbyHospitalDialog extends BaseDialog {

    private RefreshListView refreshList;
    private ListView listView;
    private ClearEditText searchEdit;
    private TextView searchButton;
    private TextView inputButton;

    private List<HospitalInfo> hospitals = new ArrayList<HospitalInfo>();

    /**
     * Incremented by each searchHospitals call and captured by each request; a reply is used only
     * while the two still match.
     */
    private int requestSeq;

    private NearbyHospitalAdapter adapter;
    private OnNearbyHospitalListener listener;

    private String hint;

    private double longitude;
    private double latitude;

    private RegisterUserInfoActivity activity;

    /**
     * Only passes the context to the base dialog. The listener constructor stores the coordinates
     * and builds the list.
     */
    public NearbyHospitalDialog(double longitude, double latitude, Context context) {
        super(context);
    }

    public NearbyHospitalDialog(double longitude, double latitude, Context context,
                                OnNearbyHospitalListener listener) {
        this(longitude, latitude, context);

        this.listener = listener;
        // The hint text comes from a string resource and is wrapped in a font tag through
        // Html.fromHtml so it is drawn in its own color.
        hint = context.getResources().getString(R.string.hint_searchall);
        searchEdit.setHint(Html.fromHtml("<font color=\"#e6e3e3\">" + hint + "</font>"));
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    hideKeyboard(searchEdit);

                    String text = searchEdit.getText().toString().trim();
                    searchHospitals(text);

                    return true;

                } else {

                    return false;
                }
            }
        });

        // The coordinates are stored before initList, because its first search sends them; setting
        // them afterwards would send the default 0.0 for both.
        this.longitude = longitude;
        this.latitude = latitude;
        showProgress();
        initList();
    }

    //RegisterUserInfo
    public NearbyHospitalDialog(double longitude, double latitude, Context context,RegisterUserInfoActivity activity,
                                OnNearbyHospitalListener listener) {
        // Delegates all setup, including the first search, then keeps the activity that the input
        // button uses; the activity is not read until that button is clicked.
        this(longitude, latitude, context,listener);
        this.activity = activity;
    }

    private void loadHospitals(String text) {

        // The trimmed search text is passed through, as in the doctor search. state and maxCount
        // give the page index and page size.
        final int seq = requestSeq;
        // The leading code and the empty string argument are the same for every request; only the
        // text and the page index change between calls.
        HttpApi.fetchNearbyHospitals("5301", longitude, latitude, text, "", state, maxCount, new UploadCallback<String>() {

            @Override
            public void onSuccess(String result) {
                // Logs the raw reply before the stale check, so replies that are later discarded
                // are logged as well.
                Log.e("result hospital",result);
                // If a pull-down search runs while page 2 is still loading, requestSeq moves on
                // and the page-2 reply is dropped here instead of being appended to the new
                // results.
                if (seq != requestSeq) {
                    return;
                }
                List<HospitalInfo> hosps = ResponseParser.parseHospitalInfoList(result);

                if (hosps != null) {
                    // Advances the page index on any parsed reply, empty or not; a null parse
                    // changes neither the index nor the list.
                    state++;
                    if (hosps.size() > 0) {
                        hospitals.addAll(hosps);
                        adapter.notifyDataSetChanged();

                        // Pull-up stays enabled only after a full page. With maxCount 10, a 10-row
                        // reply keeps it on, while a 4-row reply ends it.
                        if (hosps.size() == maxCount) {
                            refreshList.setHasMoreData(true);

                        } else {
                            refreshList.setHasMoreData(false);
                        }

                    } else {
                        refreshList.setHasMoreData(false);
                    }
                }
            }

            @Override
            public void onError(String errorMsg) {
                Log.e("LodHospErro",errorMsg);

            }

            // Has no requestSeq check, so any finished request hides progress, ends both pull
            // animations and refreshes the time label.
            @Override
            public void onFinished() {
                hideProgress();
                refreshList.onPullDownRefreshComplete();
                refreshList.onPullUpRefreshComplete();

                refreshList.setLastUpdatedLabel(TimeUtil.getCurrentTime());
            }
        });
    }

    private void initList() {

        adapter = new NearbyHospitalAdapter(context, hospitals);
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A null item at the clicked position is ignored; otherwise the listener, if any,
                // gets it and the dialog closes.
                HospitalInfo hospitalInfo = (HospitalInfo) listView.getItemAtPosition(position);

                if (hospitalInfo != null) {

                    if (listener != null) {
                        listener.onResult(hospitalInfo);
                    }

                    dismiss();
                }
            }
        });

        // A pull-down restarts the search with the current text, while a pull-up loads more only
        // while isHasMoreData still reports true.
        refreshList.setOnRefreshListener(new RefreshBase.RefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(RefreshBase<ListView> refreshView) {

                String text = searchEdit.getText().toString().trim();
                searchHospitals(text);

            }

            @Override
            public void onPullUpToRefresh(RefreshBase<ListView> refreshView) {
                loadMore();
            }
        });
        refreshList.setPullLoadEnabled(true);
        refreshList.setLastUpdatedLabel(TimeUtil.getCurrentTime());

        showProgress();
        // The first search sends an empty text, with the coordinates already stored by the
        // constructor.
        searchHospitals("");
    }

    /**
     * Hides the soft keyboard only when the focused view is an EditText that still has a window
     * token.
     */
    private void hideKeyboard() {

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm.isActive()) {

            View view = getCurrentFocus();

            if (view != null) {

                if (view instanceof EditText) {

                    IBinder binder = view.getWindowToken();

                    if (binder != null) {

                        imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        }
    }

    @Override
    public View createContentView() {

        getLayoutInflater();

        return LayoutInflater.from(context).inflate(R.layout.dialog_selecthospital, null);
    }

    @Override
    public void initData() {

        setWidthRatio(0.9);
        setHeightRatio(0.8);
    }

    @Override
    public void initViews() {
        refreshList = (RefreshListView) contentView.findViewById(R.id.listview_hospital);
        searchEdit = (ClearEditText) contentView.findViewById(R.id.et_searchtext);

        searchButton = (TextView) contentView.findViewById(R.id.search);
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                hideKeyboard(searchEdit);

                String text = searchEdit.getText().toString().trim();
                searchHospitals(text);
            }
        });
        inputButton = (TextView) contentView.findViewById(R.id.tv_input);
        // Does nothing unless the activity constructor supplied an activity. The result of
        // ContentSetActivity is delivered to that activity, because this dialog closes right after
        // starting it.
        inputButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 启动内容输入Activity
                if (activity != null) {
                    Intent intent = new Intent(context, ContentSetActivity.class);
                    intent.putExtra("KEY_CONTENTSET_CONTENT", "");
                    intent.putExtra("Caption","");
                    activity.startActivityForResult(intent, 102);
                    dismiss(); // 关闭对话框
                }

            }
        });

        listView = refreshList.getRefreshableView();
        listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
    }

    /**
     * Resets paging for a new search: pull-up is re-enabled, pending replies are invalidated, the
     * page index goes to 0 and the rows are cleared before the first page is requested. The null
     * checks allow a call before the views or the adapter exist.
     */
    public void searchHospitals(String text) {

        if (refreshList != null) {
            refreshList.setHasMoreData(true);
        }

        requestSeq++;
        state = 0;
        hospitals.clear();
        // Taken from the list just cleared, so the inherited total is always reset to 0.
        total = hospitals.size();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        loadHospitals(text);
    }

    @Override
    public void dismiss() {

        // Hides the keyboard first, while the dialog's window and focused view still exist.
        hideKeyboard();

        super.dismiss();
    }

    /**
     * Fetches the next page for the current trimmed text without bumping requestSeq; a reply that
     * was not a full page has already turned this off.
     */
    public void loadMore() {
        if (refreshList != null && refreshList.isHasMoreData()) {
            loadHospitals(searchEdit.getText().toString().trim());
        }

    }

    public interface OnNearbyHospitalListener {
        public void onResult(HospitalInfo hospitalInfo);
        public void onLocation(Handler handler);
    }

    private class NearbyHospitalAdapter extends BaseListAdapter<HospitalInfo> {

        public NearbyHospitalAdapter(Context context, List<HospitalInfo> list) {
            super(context, list);
        }

        /**
         * Recycles rows through the holder kept in each view's tag; only a new row is inflated and
         * injected, and each row shows only getHospName.
         */
        @Override
        public View getConvertView(int position, View convertView, ViewGroup parent) {
            NearbyHospitalViewHolder holder = null;
            View itemView = null;

            if (convertView == null) {
                holder = new NearbyHospitalViewHolder();
                itemView = adapterInflater.inflate(R.layout.listview_dialog_selecthospital, null);
                x.view().inject(holder, itemView);
                itemView.setTag(holder);

            } else {
                holder = (NearbyHospitalViewHolder) convertView.getTag();
                itemView = convertView;
            }

            holder.nameText.setText(adapterList.get(position).getHospName());

            return itemView;
        }

        class NearbyHospitalViewHolder {

            @ViewInject(R.id.tv_name)
            TextView nameText;
        }

    }
}
