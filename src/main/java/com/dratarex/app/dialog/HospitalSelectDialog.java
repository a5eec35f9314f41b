/*
 * Lets the user search and page through departments for a given province and city and returns the
 * one tapped. search() resets the list and paging state and then calls loadDepartments, which
 * fetches one batch through HttpApi. Its callback appends the parsed rows to the shared
 * departments list that the adapter renders, and decides whether pulling up may load more. The
 * search button, the keyboard search action and pull-down all restart the search with the trimmed
 * input text. Pull-up calls loadMore, which fetches only while more data is flagged. Tapping a row
 * hands the Department to the listener and closes the dialog.
 */
package com.dratarex.app.dialog;

import android.content.Context;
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
import com.dratarex.app.model.Department;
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

public class HospitalSelectDialog extends BaseDialog {

    private int provinceId;
    private int cityId;
    private HospitalAdapter adapter;
    private RefreshListView listView;
    private ClearEditText searchInput;
    private ListView hospitalListView;
    private TextView searchButton;
    /**
     * Shared by the adapter and loadDepartments: rows appended here show up after
     * notifyDataSetChanged, and search() clears it in place so the adapter keeps the same list
     * instance.
     */
    private List<Department> departments = new ArrayList<>();
    private HospitalSelectListener listener;
    private String hintText;

    /**
     * Uses searchInput and listView after this(context) returns, so those views must already be
     * bound by initViews by then. initView runs last so that provinceId and cityId are set before
     * the first request goes out.
     */
    public HospitalSelectDialog(int provinceId, int cityId, Context context, HospitalSelectListener listener) {
        this(context);
        this.provinceId = provinceId;
        this.cityId = cityId;
        this.listener = listener;
        hintText = "输入科室";
        // The hint is wrapped in an HTML font tag so that it shows in a light color.
        searchInput.setHint(Html.fromHtml("<font color=\"#e6e3e3\">" + hintText + "</font>"));
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed; returning false for other actions leaves
                // them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    HospitalSelectDialog.this.hideKeyboard(searchInput);
                    String department = searchInput.getText().toString().trim();
                    //重新搜索
                    HospitalSelectDialog.this.search(department);
                    return true;
                }
                return false;
            }
        });
        initView();
    }

    public HospitalSelectDialog(Context context) {
        super(context);
    }

    /**
     * 获取科室数据
     * @param department 科室名称
     */
    private void loadDepartments(final String department){
        // Each call asks for one batch filtered by provinceId, cityId and the department text; the
        // results are appended, never replaced, so callers wanting a fresh list must clear it
        // first, as search() does.
        HttpApi.fetchHospDepts(provinceId, cityId, department, new UploadCallback<String>() {
            @Override
            public void onError(String errorMsg) {
                // Failures are only logged; onFinished still clears the progress and refresh
                // indicators.
                Log.e("LodHospErro", errorMsg);
            }

            @Override
            public void onFinished() {
                // Runs for both success and error, so the progress view and both refresh
                // animations always stop.
                HospitalSelectDialog.this.hideProgress();
                listView.onPullDownRefreshComplete();
                listView.onPullUpRefreshComplete();
                listView.setLastUpdatedLabel(TimeUtil.getCurrentTime());
            }

            @Override
            public void onSuccess(String result) {
                List<Department> list = ResponseParser.parseDepartmentList(result);
                // A null parse result leaves the list, the counter and the has-more flag
                // untouched.
                if (list != null) {
                    // Advances the inherited state counter for each parsed batch, even an empty
                    // one; search() puts it back to 0.
                    HospitalSelectDialog.this.state++;
                    if (list.size() > 0) {
                        departments.addAll(list);
                        adapter.notifyDataSetChanged();
                        // A full batch means more may follow. If maxCount were 20, a batch of 20
                        // keeps pull-up loading enabled, while a batch of 7 or 0 falls through and
                        // disables it.
                        if (list.size() == maxCount) {
                            listView.setHasMoreData(true);
                            return;
                        }
                    }
                    listView.setHasMoreData(false);
                }
            }
        });
    }

    private void initView(){

        // The adapter wraps the same departments list that loadDepartments fills.
        adapter = new HospitalAdapter(context, departments);
        hospitalListView.setAdapter(adapter);
        hospitalListView.setDividerHeight(0);
        hospitalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Null checks guard the tap: a null row does nothing, and a null listener still
                // lets the dialog close.
                Department department = (Department) hospitalListView.getItemAtPosition(i);
                if (department != null) {
                    if (listener != null) {
                        listener.onResult(department);
                    }
                    dismiss();
                }
            }
        });
        listView.setOnRefreshListener(new RefreshBase.RefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(RefreshBase<ListView> refreshView) {
                // Pulling down restarts the search with the current text. Pulling up appends the
                // next page through loadMore.
                String department = searchInput.getText().toString().trim();
                //重新搜索
                search(department);
            }

            @Override
            public void onPullUpToRefresh(RefreshBase<ListView> refreshView) {
                loadMore();
            }
        });
        // Turns on pull-up loading, which calls loadMore; showProgress pairs with hideProgress in
        // onFinished of the first load.
        listView.setPullLoadEnabled(true);
        listView.setLastUpdatedLabel(TimeUtil.getCurrentTime());
        showProgress();
        // The first load uses an empty keyword.
        search("");
    }


    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the focused view is an EditText that is still attached
        // to a window.
        if (inputManager.isActive()) {
            View localView = getCurrentFocus();
            if (localView != null && localView instanceof EditText) {
                IBinder windowToken = localView.getWindowToken();
                if (windowToken != null) {
                    inputManager.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }

    @Override
    public View createContentView() {
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent, so the layout's root params are not applied; the dialog size
        // comes from the ratios in initData.
        return inflater.from(context).inflate(R.layout.dialog_selecthospital, null);
    }

    @Override
    public void initData() {
        // 90% of the width and 80% of the height, e.g. 972 by 1536 on a 1080 by 1920 screen.
        setWidthRatio(0.9);
        setHeightRatio(0.8);
    }

    @Override
    public void initViews() {
        listView = (RefreshListView) contentView.findViewById(R.id.listview_hospital);
        searchInput = (ClearEditText) contentView.findViewById(R.id.et_searchtext);
        searchButton = (TextView) contentView.findViewById(R.id.search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HospitalSelectDialog.this.hideKeyboard(searchInput);
                String keyword = searchInput.getText().toString().trim();
                //重新搜索
                search(keyword);
            }
        });

        // Row clicks, the adapter and the divider are set on the inner ListView that the refresh
        // view wraps.
        hospitalListView = listView.getRefreshableView();
        hospitalListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /**
     * The null checks let search run before initViews or initView have created the views. It
     * re-enables has-more, zeroes the counter and total, and empties the list with a redraw before
     * starting a new load, so stale rows vanish at once.
     */
    public void search(String department) {
        if (listView != null) {
            listView.setHasMoreData(true);
        }
        state = 0;
        departments.clear();
        total = departments.size();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        loadDepartments(department);
    }


    @Override
    public void dismiss() {
        // The keyboard is hidden before super.dismiss(), while the focused field still has a
        // window token.
        hideKeyboard();
        super.dismiss();
    }

    /**
     * Does nothing once a short batch has cleared has-more; it reuses the current input text as
     * the keyword.
     */
    public void loadMore() {
        if (listView != null) {
            if (listView.isHasMoreData()) {
                String keyword = searchInput.getText().toString().trim();
                loadDepartments(keyword);
            }
        }

    }

    private class HospitalAdapter extends BaseListAdapter<Department> {


        public HospitalAdapter(Context context, List<Department> list) {
            super(context, list);
        }

        @Override
        public View getConvertView(int i, View view, ViewGroup viewGroup) {
            // View-holder pattern: a new row view is inflated and its fields injected only when
            // there is no recycled view, and recycled views reuse the holder stored in their tag.
            HospitalViewHolder hospitalViewHolder = null;
            View convertView = view;
            if (convertView == null) {
                hospitalViewHolder = new HospitalViewHolder();
                convertView = adapterInflater.inflate(R.layout.listview_dialog_selecthospital, null);
                x.view().inject(hospitalViewHolder, convertView);
                convertView.setTag(hospitalViewHolder);
            } else {
                hospitalViewHolder = (HospitalViewHolder) convertView.getTag();
            }

            hospitalViewHolder.nameText.setText(adapterList.get(i).getDeptName());

            return convertView;
        }

        class HospitalViewHolder {
            @ViewInject(R.id.tv_name)
            TextView nameText;
        }
    }

    public interface HospitalSelectListener {
        void onResult(Department department);

        void onLocation(Handler handler);
    }
}
