/*
 * Lets the user search diagnoses by text and returns the chosen one's getIcdName value to the
 * caller. initViews sets the hint, hooks both the keyboard search action and the search button to
 * reload, then calls setupList, which builds the list and starts the first load. reload clears
 * results and paging and calls loadDiagnoses with the trimmed query, while pull-up goes through
 * loadMore, which fetches the next page. Each loadDiagnoses call bumps loadGeneration, and its
 * success and error callbacks drop replies from older calls, while onFinished runs its cleanup for
 * every reply. Tapping a row sets RESULT_OK with the name and closes the screen.
 */
package com.dratarex.app.modules.personal.zhuanzhen_huizhen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.view.KeyEvent;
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
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.model.Diagnosis;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.edittext.ClearEditText;
import com.dratarex.components.refreshview.RefreshBase;
import com.dratarex.components.refreshview.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 说明：入院诊断
 */
@ContentView(R.layout.activity_zhuyuan_diagnosis)
public class ZhuyuanDiagnosis extends BaseActivity {
    @ViewInject(R.id.et_searchtext)
    private ClearEditText searchInput;
    @ViewInject(R.id.search)
    private TextView searchButton;

    @ViewInject(R.id.listview_diagnosis)
    private RefreshListView diagnosisList;
    private ListView listView;
    private String keyword;
    private DiagnosisAdapter adapter;

    /**
     * Backs DiagnosisAdapter; reload clears it and each successful page appends to it.
     */
    private List<Diagnosis> diagnoses = new ArrayList<Diagnosis>();
    /**
     * Bumped by every loadDiagnoses call, so starting any newer load makes an older reply's
     * success and error callbacks return early.
     */
    private int loadGeneration;

    /**
     * 初始化诊断列表
     */
    private void setupList() {
        listView = diagnosisList.getRefreshableView();
        listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        listView.setHorizontalScrollBarEnabled(false);
        listView.setVerticalScrollBarEnabled(true);
        adapter = new DiagnosisAdapter(this, diagnoses);
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int index, long position) {
                // Any exception here, such as an out-of-range index from diagnoses.get, is printed
                // and swallowed, and the screen stays open.
                try {
                    Diagnosis diagnosis = diagnoses.get(index);
                    if (diagnosis != null) {
                        Intent intent = new Intent();
                        Bundle data = new Bundle();
                        // The chosen name goes back under KEY_INHOSPITAL_DIAGNOSIS in the result
                        // extras, set before finish so the result is delivered on close.
                        data.putString("KEY_INHOSPITAL_DIAGNOSIS", diagnosis.getIcdName());
                        intent.putExtras(data);
                        setResult(RESULT_OK, intent);

                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        diagnosisList.setOnRefreshListener(new RefreshBase.RefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(RefreshBase<ListView> refreshView) {
                // 下拉刷新
                reload();
            }

            @Override
            public void onPullUpToRefresh(RefreshBase<ListView> refreshView) {
                // Pull-up loads the next page through loadMore, which does nothing once
                // hasMoreData is false.
                loadMore();
            }
        });
        diagnosisList.setPullLoadEnabled(true);
        diagnosisList.setLastUpdatedLabel(TimeUtil.getCurrentTime());

        // 开始加载数据
        showLoading();
        reload();
    }

    private void hideInputMethod() {
        InputMethodManager inputManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding proceeds only when the input method is active, the focused view is an EditText
        // and that view has a window token; any failed check returns quietly.
        if (!inputManager.isActive()) {
            return;
        }

        View localView = getCurrentFocus();
        if (localView == null || !(localView instanceof EditText)) {
            return;
        }

        IBinder windowToken = localView.getWindowToken();
        if (windowToken == null) {
            return;
        }

        // 如果输入法开启的，则隐藏它
        inputManager.hideSoftInputFromWindow(windowToken,
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 加载数据
     */
    private void loadDiagnoses(String keyword) {
        // Load-more increments this too, not just reload, so a new pull-up while an earlier
        // request is pending discards that earlier reply.
        final int generation = ++loadGeneration;
        HttpApi.fetchIcdsByText(keyword, pageIndex, pageSize, new UploadCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (generation != loadGeneration) {
                    return;
                }
                List<Diagnosis> dulist = ResponseParser.parseDiagnosisList(result);
                // A null parse result changes nothing, leaving pageIndex and hasMoreData as they
                // were. A non-null list advances pageIndex even when it is empty, unlike the
                // referral list fragments.
                if (dulist != null) {
                    pageIndex += 1;

                    if (dulist.size() > 0) {
                        diagnoses.addAll(dulist);
                        adapter.notifyDataSetChanged();

                        // With pageSize 20, a page of 20 keeps load-more on. A page of 5 or an
                        // empty page turns it off, and loadMore then returns at once until the
                        // next reload.
                        if (dulist.size() == pageSize) {
                            diagnosisList.setHasMoreData(true);
                            return;
                        }
                    }

                    diagnosisList.setHasMoreData(false);
                }
            }

            @Override
            public void onError(String message) {
                if (generation == loadGeneration) {
                    showToast(message);
                }
            }

            @Override
            public void onFinished() {
                // Not checked against the generation, so a stale reply also dismisses the loading
                // indicator and ends any running pull animation.
                dismissLoadingDelayed();

                diagnosisList.onPullDownRefreshComplete();
                diagnosisList.onPullUpRefreshComplete();
                diagnosisList.setLastUpdatedLabel(TimeUtil.getCurrentTime());
            }
        });
    }

    /**
     * 下拉刷新
     */
    public void reload() {
        // Read from the input on each reload, so a pull-down refresh repeats whatever search text
        // is showing.
        String keyword = searchInput.getText().toString().trim();

        if (diagnosisList != null) {
            diagnosisList.setHasMoreData(true);
        }

        // pageIndex restarts at 0 so the query begins with its first page. pageNumber ends up 0
        // because diagnoses was just cleared.
        pageIndex = 0;
        diagnoses.clear();
        pageNumber = diagnoses.size();

        // adapter is created in setupList, so a reload before that skips the redraw instead
        // of throwing.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        loadDiagnoses(keyword);
    }

    /**
     * 更多
     */
    public void loadMore() {
        if (diagnosisList == null || !diagnosisList.isHasMoreData()) {
            return;
        }

        // The query is reread from the input for each page rather than kept from reload.
        String keyword = searchInput.getText().toString().trim();
        loadDiagnoses(keyword);
    }

    @Override
    public void onDestroy() {
        // 隐藏软键盘
        hideInputMethod();

        super.onDestroy();
    }

    @Override
    public void initViews() {
        // Holds the hint text here; searches read the input field separately.
        keyword = "输入病状";
        // Wrapping the hint in a font tag gives it that color.
        searchInput.setHint(Html.fromHtml("<font color=\"#e6e3e3\">" + keyword
                + "</font>"));
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only the search action is consumed; other editor actions return false so their
                // default handling continues.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideSoftInput(searchInput);
                    String keyword = searchInput.getText().toString().trim();
                    reload();
                    return true;
                }
                return false;
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput(searchInput);
                reload();
            }
        });

        // Runs last, after both search listeners are set, and starts the first load.
        setupList();
    }

    /**
     * 诊断适配器
     */
    private class DiagnosisAdapter extends BaseListAdapter<Diagnosis> {

        public DiagnosisAdapter(Context context, List<Diagnosis> dus) {
            super(context, dus);
        }

        /**
         * Reuses convertView when one is given and keeps the injected ViewHolder in its tag, so
         * view lookups happen once per row view.
         */
        @Override
        public View getConvertView(int position, View convertView,
                                   ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = adapterInflater.inflate(
                        R.layout.listview_dialog_selecthospital, null);
                x.view().inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Each row shows only the diagnosis name.
            holder.nameView.setText(adapterList.get(position).getIcdName());

            return convertView;
        }

        class ViewHolder {
            @ViewInject(R.id.tv_name)
            TextView nameView;
        }
    }
}
