/*
 * Lets the user search a paged list of Doctor entries from HttpApi.fetchHospDoctsExcludeMe,
 * filtered by the typeId and levelId given to the listener constructor, and returns the tapped
 * one. The keyboard search action, the search button and a pull-down all go through
 * searchHospitals, which resets paging and bumps requestSeq before loadHospitals asks for the
 * first page. A pull-up calls loadMore for the next page with the same text. Replies with a stale
 * sequence number are dropped, and each accepted page is appended to hospitals, which backs the
 * adapter. The inherited state and maxCount fields carry the page index and the page size.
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
import com.dratarex.app.model.Doctor;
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
 * @Title: HospitalSearchDialog.java
 * @Description: 搜索并选择医生
 */
public class HospitalSearchDialog extends BaseDialog {

    private RefreshListView refreshList;
    private ListView listView;
    private ClearEditText searchEdit;
    private TextView searchButton;
    private TextView inputButton;

    private List<Doctor> hospitals = new ArrayList<Doctor>();

    /**
     * Bumped by every new search; each request captures it so that replies from a superseded
     * search are ignored.
     */
    private int requestSeq;

    private HospitalAdapter adapter;
    private OnHospitalSelectListener listener;

    private String hint;

    private RegisterUserInfoActivity activity;

    private int typeId;
    private int levelId;


    public HospitalSearchDialog(int typeId, int levelId, Context context,
                                OnHospitalSelectListener listener) {

        this(context);

        // typeId and levelId must be set before initList, because initList immediately runs the
        // first search, which sends both fields.
        this.levelId = levelId;
        this.typeId  = typeId;
        this.listener = listener;
        hint = "输入医生";
        searchEdit.setHint(Html.fromHtml("<font color=\"#e6e3e3\">" + hint + "</font>"));
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed; returning false for other actions leaves
                // them to the default editor handling.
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

        initList();
    }

    public HospitalSearchDialog(Context context) {
        super(context);
    }


    private void loadHospitals(String text) {

        // Captured now and compared in onSuccess. For example, searching "a" makes requestSeq 1
        // and searching "ab" then makes it 2, so the reply to the first request (seq 1) is
        // discarded. loadMore does not bump it, so a pending page is also dropped once a new
        // search starts.
        final int seq = requestSeq;
        HttpApi.fetchHospDoctsExcludeMe(typeId, levelId, text, state, maxCount, new UploadCallback<String>() {

            @Override
            public void onSuccess(String result) {

                if (seq != requestSeq) {
                    return;
                }
                List<Doctor> doctor = ResponseParser.parseDoctorList(result);
                if (doctor != null) {

                    // The page index advances on any parsed reply, even an empty one, so the next
                    // loadMore asks for the following page.
                    state++;
                    if (doctor.size() > 0) {
                        hospitals.addAll(doctor);
                        adapter.notifyDataSetChanged();
                        // Only a full page keeps pull-up loading on. With maxCount 20, a 20-row
                        // reply keeps it enabled, while a 7-row reply or an empty one turns it
                        // off.
                        if (doctor.size() == maxCount) {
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

            // Does not check requestSeq, so even a superseded request clears the progress
            // indicator, ends both pull animations and updates the label.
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

        adapter = new HospitalAdapter(context, hospitals);
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Takes the item from the list view at the clicked position; a null item is
                // ignored and the dialog stays open.
                Doctor hospitalInfo = (Doctor) listView.getItemAtPosition(position);

                if (hospitalInfo != null) {

                    if (listener != null) {
                        listener.onResult(hospitalInfo);
                    }

                    dismiss();
                }
            }
        });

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

        // Shows progress before the first search, which sends an empty search string.
        showProgress();
        searchHospitals("");
    }

    /**
     * Hides the soft keyboard only if the focused view is an EditText with a window token; dismiss
     * relies on this.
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
        searchEdit  = (ClearEditText) contentView.findViewById(R.id.et_searchtext);

        searchButton = (TextView) contentView.findViewById(R.id.search);
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Uses the inherited keyboard helper for searchEdit, then searches with the
                // trimmed text, the same way as the keyboard search action.
                hideKeyboard(searchEdit);

                String text = searchEdit.getText().toString().trim();
                searchHospitals(text);
            }
        });
        inputButton = (TextView) contentView.findViewById(R.id.tv_input);
        // Acts only when activity is set. It starts ContentSetActivity for a result on that
        // activity with empty content and caption extras, then closes this dialog, so the result
        // goes to the activity and not to the listener.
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

        // listView is the inner list of the refresh wrapper; initList attaches the adapter and the
        // click listener to it.
        listView = refreshList.getRefreshableView();
        listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
    }

    /**
     * Starts a fresh search: it turns pull-up loading back on, invalidates pending replies, resets
     * the page index to 0 and empties the list before requesting the first page. The null checks
     * let it run before refreshList or adapter has been assigned.
     */
    public void searchHospitals(String text) {

        if (refreshList != null) {
            refreshList.setHasMoreData(true);
        }

        requestSeq++;
        state = 0;
        hospitals.clear();
        // total is read from the list just cleared, so it is always 0 here.
        total = hospitals.size();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        loadHospitals(text);
    }

    @Override
    public void dismiss() {

        // Runs before super.dismiss() while the focused view and its window token are still
        // reachable.
        hideKeyboard();

        super.dismiss();
    }

    /**
     * Requests the next page with the current trimmed text only while the last reply was a full
     * page. It keeps requestSeq unchanged, so its reply counts as part of the current search.
     */
    public void loadMore() {
        if (refreshList != null && refreshList.isHasMoreData()) {
            loadHospitals(searchEdit.getText().toString().trim());
        }

    }

    public interface OnHospitalSelectListener {
        public void onResult(Doctor hospitalInfo);
        public void onLocation(Handler handler);
    }

    private class HospitalAdapter extends BaseListAdapter<Doctor> {

        public HospitalAdapter(Context context, List<Doctor> list) {
            super(context, list);
        }

        /**
         * Uses the same holder-recycling pattern as the other pickers; each row shows only
         * getDoctName.
         */
        @Override
        public View getConvertView(int position, View convertView, ViewGroup parent) {
            HospitalViewHolder holder = null;
            View itemView = null;

            if (convertView == null) {
                holder = new HospitalViewHolder();
                itemView = adapterInflater.inflate(R.layout.listview_dialog_selecthospital, null);
                x.view().inject(holder, itemView);
                itemView.setTag(holder);

            } else {

                holder = (HospitalViewHolder) convertView.getTag();
                itemView = convertView;
            }

            holder.nameText.setText(adapterList.get(position).getDoctName());

            return itemView;
        }

        class HospitalViewHolder {

            @ViewInject(R.id.tv_name)
            TextView nameText;
        }
    }

}
