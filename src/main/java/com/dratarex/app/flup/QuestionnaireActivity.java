/*
 * Lists questionnaires or scales in a two-level expandable list, fetched from the server by the
 * kind passed in as FLUP_WJ_TYPE. Tapping a child opens its URL in the web view, passing on this
 * screen's select-mode flag. When the web view returns RESULT_OK with that flag set, the tapped
 * item is handed back to the caller under FLUP_WJ_BEAN and this screen closes. Pull-down refresh
 * reloads the list, and the pull-up handler is empty.
 */
package com.dratarex.app.flup;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dratarex.app.followup.QuestionnaireAdapter;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.flup.model.Questionnaire;
import com.dratarex.app.modules.wv2.WebViewActivity;
import com.dratarex.app.util.ListStyles;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.refreshview.RefreshBase;
import com.dratarex.components.refreshview.RefreshExpandableListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * \u968F\u8BBF\u578B\u548C\u91CF\u8868\u5217\u8868\uFF1B\u968F\u8BBF\u578B\u548C\u91CF\u8868\u7684\u9009\u62E9\u9875\u9762
 */
@ContentView(R.layout.fragment_plup_plan)
public class QuestionnaireActivity extends BaseActivity {

    /**
     * The list inside the refresh wrapper; initViews sets it before the first load, and
     * bindAdapter needs it.
     */
    private ExpandableListView listView;
    private QuestionnaireAdapter adapter;

    @ViewInject(R.id.tv_caption)
    private TextView tvCaption;

    @ViewInject(R.id.grouplistview_plup_plan)
    private RefreshExpandableListView refreshList;

    /**
     * groups and children are parallel lists: children.get(i) holds the child items of
     * groups.get(i).
     */
    private List<Questionnaire> groups = new ArrayList<Questionnaire>();
    private List<List<Questionnaire>> children = new ArrayList<List<Questionnaire>>();

    /**
     * Recorded at tap time and returned to the caller when the web view's result arrives.
     */
    private Questionnaire selectedQuestionnaire;
    private boolean selectMode;
    private int questionnaireType = -1;

    /**
     * Index of the open group, or -1 for none; only one group is kept open at a time.
     */
    private int expandedGroup = -1;

    /**
     * Runs after each successful load, building a new adapter over the current lists and
     * reattaching the listeners.
     */
    private void bindAdapter() {
        adapter = new QuestionnaireAdapter(this, groups, children, 1);
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapses the group that was open before, if its index is still in range and
                // differs from the one being opened.
                if (expandedGroup >= 0 && expandedGroup < groups.size() && expandedGroup != groupPosition) { // \u6536\u8D77\u4E4B\u524D\u5C55\u5F00\u7684\u7EC4
                    if (expandedGroup != groupPosition)
                        listView.collapseGroup(expandedGroup);
                }
                expandedGroup = groupPosition;
            }
        });

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                // Reads the tapped item from the parallel children list by group and child
                // position.
                selectedQuestionnaire = children.get(groupPosition).get(childPosition);

                if (selectedQuestionnaire != null) {
                    Intent intent = new Intent(QuestionnaireActivity.this, WebViewActivity.class);
                    putIntExtra(intent, "WEBVIEW_LOAD_TYPE", 0);
                    putStringExtra(intent, "WEBVIEW_LOAD_URL", selectedQuestionnaire.getUrl());
                    putBooleanExtra(intent, "WEBVIEW_LOAD_FLUP_SELECTMODE", selectMode);
                    startActivityForResult(intent, requestCode);
                }
                // Returning false leaves the list's default click handling in place.
                return false;
            }
        });


        listView.setAdapter(adapter);
        // Keeps the open group across reloads while its index still fits, and otherwise falls back
        // to the first group. If group 3 was open and a reload returns 2 groups, group 0 is
        // expanded.
        if (groups.size() > 0) {
            if (expandedGroup < 0 || expandedGroup >= groups.size()) {
                expandedGroup = 0;
            }

            listView.expandGroup(expandedGroup);
        }

        adapter.notifyDataSetChanged();

    }


    private void loadData() {
        showProgress(getStringRes(R.string.flup_loading));

        HttpApi.fetchQuestionnaireList(questionnaireType, new UploadCallback<String>() {
            @Override
            public void onError(String error) {
                Log.e("TAG", error);
                showToast(error);
            }

            @Override
            public void onSuccess(String response) {
                Log.e("result", response);
                List<Questionnaire> result = ResponseParser.parseQuestionnaires(response);

                // An empty result leaves the previously shown list unchanged.
                if (result.size() > 0) {
                    groups.clear();
                    groups.addAll(result);
                    children.clear();
                    for (Questionnaire returnNode : result) {
                        children.add(returnNode.getChildren());
                    }
                    bindAdapter();
                }
            }

            @Override
            public void onFinished() {
                dismissLoadingDelayed();
                refreshList.onPullDownRefreshComplete();
                refreshList.onPullUpRefreshComplete();
            }
        });
    }

    private final int requestCode = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // data is read without a null check. The web view's result must carry the select-mode
            // flag for the tap to count as a pick.
            if (requestCode == this.requestCode && data.getBooleanExtra("WEBVIEW_LOAD_FLUP_SELECTMODE", false) && selectedQuestionnaire != null) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("FLUP_WJ_BEAN", selectedQuestionnaire);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                close();
            }
        }
    }

    @Override
    public void initViews() {
        // The list kind is sent to the fetch: 1 or 2 as chosen by the plan edit screen.
        questionnaireType = getIntExtra("FLUP_WJ_TYPE");

        selectMode = getBooleanExtra("WEBVIEW_LOAD_FLUP_SELECTMODE",
                false);


        tvCaption.setText(getStringRes(R.string.flup_select_questionaire));


        listView = refreshList.getRefreshableView();
        ListStyles.styleExpandableListView(listView);

        refreshList.setOnRefreshListener(new RefreshBase.RefreshListener<ExpandableListView>() {
            @Override
            public void onPullDownToRefresh(RefreshBase<ExpandableListView> refreshView) {
                loadData();
            }

            @Override
            public void onPullUpToRefresh(RefreshBase<ExpandableListView> refreshView) {
            }
        });
        refreshList.setScrollLoadEnabled(false);

        loadData();//\u521D\u6B21\u8FDB\u5165\u521D\u59CB\u5316\u52A0\u8F7D
    }
}
