/*
 * Shows one sent follow-up message and the form the patient submitted for it. initViews reads the
 * message from the intent, binds an adapter over formItems, fills the header and then requests the
 * form by hospital and detail id. The reply refills formItems in place and shows the item count.
 */
package com.dratarex.app.modules.followup;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dratarex.app.adapter.FormResultAdapter;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.model.AppContext;
import com.dratarex.app.model.PatientSendMessage;
import com.dratarex.app.model.QuestionItem;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_followup_followupform)
public class FollowupFormActivity extends BaseActivity{

    @ViewInject(R.id.tv_caption)
    private TextView captionView;
    @ViewInject(R.id.tv_type)
    private TextView typeView;
    @ViewInject(R.id.tv_state)
    private TextView stateView;
    @ViewInject(R.id.tv_date)
    private TextView dateView;
    @ViewInject(R.id.tv_content)
    private TextView contentView;
    @ViewInject(R.id.listview_formresult)
    private ListView formListView;
    @ViewInject(R.id.tv_form)
    private TextView formCountView;

    private FormResultAdapter formAdapter;
    private List<QuestionItem> formItems = new ArrayList<>();

    private PatientSendMessage detailItem;

    /**
     * Must run before loadForm, since the load callback notifies formAdapter.
     */
    private void bindAdapter(){
        formAdapter = new FormResultAdapter(this,formItems);
        formListView.setAdapter(formAdapter);
    }

    private void loadForm(){
        // The count stays hidden unless a form parses: a missing session or message, a request
        // error and a null parse all leave it hidden.
        formCountView.setVisibility(View.GONE);
        if(AppContext.getDoctorSession() == null || detailItem == null){
            return;
        }
        HttpApi.fetchPatientSubmitForm(AppContext.getDoctorSession().getHospId(), detailItem.getPatientPDetailId(), new UploadCallback<String>() {
            @Override
            public void onError(String ex) {
                showToast("获取随访表单失败");
            }
            @Override
            public void onSuccess(String result) {
                List<QuestionItem> parsedItems = ResponseParser.parseQuestionItems(result);
                // A null parse keeps any earlier items.
                if (parsedItems != null) {
                    formItems.clear();
                    formItems.addAll(parsedItems);
                    formAdapter.notifyDataSetChanged();
                    formCountView.setVisibility(View.VISIBLE);
                    formCountView.setText("表单项目：" + String.valueOf(formItems.size()));
                }
            }
        });
    }

    private void showDetailHeader(){
        // Without a message the header fields stay empty, and loadForm returns before any request.
        if(detailItem != null){
            typeView.setText(detailItem.getCategory());
            stateView.setText(detailItem.getSendStatus());
            dateView.setText(detailItem.getSendTime());
            contentView.setText(detailItem.getSendContent());

        }
    }

    @Override
    public void initViews() {
        captionView.setText("随访表单");
        detailItem = (PatientSendMessage) getSerializableExtra("FOLLOWUP_DETAILRESULT");
        bindAdapter();
        showDetailHeader();
        loadForm();
    }

}
