/*
 * Searches follow-up inpatients by a single keyword and lists them. search sends the trimmed
 * keyword to the server, then refills records and the display strings in rows together, so row i
 * always describes records.get(i). The item click handler relies on that alignment to open
 * FollowupPatientActivity with the record and a state derived from its getHasMedPlan value.
 */
package com.dratarex.app.modules.followup;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.model.AppContext;
import com.dratarex.app.model.InpatientRecord;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.yunyidoctor.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.CustomTitleView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 随访搜索：按姓名或住院号查找随访的出院患者（未完成和已完成），点患者进入随访详情。
 */
@ContentView(R.layout.activity_followup_followupsearch)
@CustomTitleView(R.layout.layout_captionview_exbtn1)
public class FollowupSearchActivity extends BaseActivity {
    @ViewInject(R.id.tv_caption)
    private TextView captionView;
    @ViewInject(R.id.bt_exbutton1)
    private Button searchButton;
    @ViewInject(R.id.et_keyword)
    private EditText keywordText;
    @ViewInject(R.id.listview_followupsearch)
    private ListView listView;
    @ViewInject(R.id.layout_common_norecrod)
    private View emptyView;

    private final List<InpatientRecord> records = new ArrayList<>();
    /**
     * This is the ArrayAdapter's backing list, so changing it and calling notifyDataSetChanged
     * updates the list view. It must keep the same order and size as records.
     */
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Event(R.id.bt_exbutton1)
    private void search(View view) {
        // Surrounding whitespace is trimmed, so a keyword made only of spaces counts as empty and
        // is rejected with a toast before any request is sent.
        String keyword = keywordText.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            showToast("请输入患者姓名或住院号");
            return;
        }
        if (AppContext.getDoctorSession() == null) return;
        HttpApi.fetchFollowupInpatients(AppContext.getDoctorSession().getHospId(), AppContext.getDoctorSession().getHisCode(),
                "", keyword, new UploadCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        List<InpatientRecord> list = ResponseParser.parseFollowupInpatients(result);
                        // A null parse keeps the previous rows and empty-view state. An empty list
                        // clears both lists and shows emptyView.
                        if (list == null) return;
                        records.clear();
                        records.addAll(list);
                        rows.clear();
                        for (InpatientRecord record : list) {
                            // Each row joins the name, the inpatient code and a status text. The
                            // finished text is used only when getHasMedPlan() is exactly "1";
                            // calling equals on the literal also handles a null value without
                            // throwing.
                            rows.add(record.getMedName() + "  " + record.getInhCode() + "  "
                                    + getResources().getString("1".equals(record.getHasMedPlan()) ? R.string.t_followup_finished : R.string.t_followup_unfinish));
                        }
                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility(records.size() > 0 ? View.GONE : View.VISIBLE);
                    }

                    @Override
                    public void onError(String ex) {
                        showToast("搜索失败");
                    }
                });
    }

    /**
     * 初始化函数
     */
    @Override
    public void initViews() {
        captionView.setText("随访搜索");
        searchButton.setText("搜索");
        // The adapter is created here, before any search can run, so onSuccess always has an
        // adapter to notify.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InpatientRecord record = records.get(position);
                Intent intent = new Intent(FollowupSearchActivity.this, FollowupPatientActivity.class);
                putSerializableExtra(intent, "FOLLOWUP_BEAN", record);
                // The same "1" test maps to state 1, and any other value, including null, maps to
                // 0. These are the two values FollowupPatientActivity acts on.
                putIntExtra(intent, "FOLLOWUP_STATE", "1".equals(record.getHasMedPlan()) ? 1 : 0);
                startActivity(intent);
            }
        });
    }
}
