/*
 * Lists the signed-in doctor's consultation questions in a pull-to-refresh list, filtered by an
 * unfinished or finished tab, and lets the user finish or give up a question, open its details or
 * open the consultation notice page. reloadAsks resets paging and clears the list, then calls
 * loadAsks, whose onFinished always calls loadUnreadCounts to push per-question counts into the
 * adapter and refresh the two tab badges. askItems is the list the adapter draws, so it is changed
 * in place and then followed by notifyDataSetChanged. onResume and a connection-state event both
 * reload the list, refresh the counts and run syncAskStacks, which asks the server about each
 * locally stored question count and clears the ones that are finished.
 */
package com.dratarex.app.modules.personal.ask;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.common.util.TimeUtil;
import com.dratarex.app.adapter.AskRecordAdapter;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.model.AppContext;
import com.dratarex.app.model.AskStack;
import com.dratarex.app.model.ChatMessage;
import com.dratarex.app.model.QuestionDetail;
import com.dratarex.app.modules.wv2.WebViewActivity;
import com.dratarex.app.util.Callbacks;
import com.dratarex.app.util.ChatDao;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.dialog.AlertDialog2;
import com.dratarex.components.dialog.ConfirmDialog;
import com.dratarex.components.refreshview.RefreshBase;
import com.dratarex.components.refreshview.RefreshListView;
import com.dratarex.listener.ResultCallback;
import com.dratarex.model.EventMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.CustomTitleView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 咨询记录
 */
@ContentView(R.layout.activity_personal_askrecord)
@CustomTitleView(R.layout.layout_captionview_exbtn1)
public class AskRecordActivity extends BaseActivity implements ResultCallback, AskRecordAdapter.OnAskActionListener {
    /**
     * 标题
     */
    @ViewInject(R.id.tv_caption)
    private TextView captionView;

    /**
     * Returns this activity as its own ResultCallback, so the event codes handled in onResult
     * reach it.
     */
    @Override
    public ResultCallback getSessionListener() {
        return this;
    }

    /**
     * 刷新控件
     */
    @ViewInject(R.id.listview_askrecord)
    private RefreshListView refreshList;

    /**
     * Badge for the total of the "Progress" counts; loadUnreadCounts writes it and hides it when
     * the total is 0.
     */
    @ViewInject(R.id.tv_tab_askcount)
    private TextView askCountView;

    /**
     * 提示控件,没有记录时显示
     */
    @ViewInject(R.id.layout_common_norecrod)
    private View emptyView;

    @ViewInject(R.id.tv_tab_unfinish)
    private TextView unfinishTab;
    @ViewInject(R.id.tv_tab_finished)
    private TextView finishedTab;
    /**
     * Badge for the total of the "Finished" counts, filled the same way as askCountView.
     */
    @ViewInject(R.id.tv_tab_askfinishcount)
    private TextView finishedCountView;
    @ViewInject(R.id.bt_exbutton1)
    private Button actionButton;

    private AskRecordAdapter adapter;
    /**
     * Sent as the state filter to fetchDoctAsks and read by updateFilterTabs; changeState only
     * ever sets 1 or 2.
     */
    private int filterState = 1; //1未完成 2已完成
    private ListView listView;


    /**
     * The same instance is handed to the adapter in setupList, so it must be cleared and appended
     * in place, never reassigned.
     */
    private List<QuestionDetail> askItems = new ArrayList<>();

    /**
     * Pull down restarts from page 0 through reloadAsks; pull up appends the next page through
     * loadMore, which does nothing once the last page was short.
     */
    private void setupList() {
        listView = refreshList.getRefreshableView();
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setHorizontalScrollBarEnabled(false);
        listView.setVerticalScrollBarEnabled(true);
        listView.setDivider(null);
        listView.setDividerHeight(0);

        // The callbacks in loadUnreadCounts and loadAsks call adapter without a null check, so it
        // has to exist before any response arrives.
        adapter = new AskRecordAdapter(this, askItems, this);

        listView.setAdapter(adapter);
        refreshList.setOnRefreshListener(new RefreshBase.RefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(RefreshBase<ListView> refreshView) {
                // The empty year string reaches loadAsks, which does not use it in the request.
                reloadAsks("");
            }

            @Override
            public void onPullUpToRefresh(RefreshBase<ListView> refreshView) {
                loadMore();
            }
        });
        // Turns on pull-up loading; loadAsks switches it on or off through setHasMoreData after
        // each page.
        refreshList.setPullLoadEnabled(true);
        refreshList.setLastUpdatedLabel(TimeUtil.getCurrentTime());
    }

    /**
     * The selected tab is drawn in blue and the other one in the remark colour.
     */
    private void updateFilterTabs() {
        //刷新切换按钮
        unfinishTab.setTextColor(getResources().getColor(filterState == 1 ? R.color.blue : R.color.remark));
        finishedTab.setTextColor(getResources().getColor(filterState == 2 ? R.color.blue : R.color.remark));
    }

    //逐个请求本地记录的提问，成功则清除本地记录
    private void syncAskStacks() {
        // Sends one fetchAskIsFinished per locally stored AskStack. A null or empty result sends nothing.
        final List<AskStack> stacks = ChatDao.getInstance().findQuestionCounts();
        if (stacks != null && stacks.size() > 0) for (final AskStack stack : stacks) {
            HttpApi.fetchAskIsFinished(stack.getQuestionId(), new UploadCallback<String>() {
                @Override
                public void onSuccess(String raw) {
                    // Boolean.valueOf is true only for "true" in any letter case; any other data,
                    // including null, leaves the stored count in place.
                    Boolean bt = Boolean.valueOf(ResponseParser.parseData(raw));
                    if (bt)
                        ChatDao.getInstance().clearAnswerCount(stack.getQuestionId());

                }

                @Override
                public void onError(String raw) {
                }

                @Override
                public void onFinished() {
                    // Runs once for each stored stack's request, so three stored stacks cause
                    // three count refreshes.
                    loadUnreadCounts();
                }
            });

        }
    }

    //刷新未读和已完成的提问数
    private void loadUnreadCounts() {
        // With no session, no request is sent and the badges and adapter counts keep their
        // previous values.
        if (AppContext.getUserSession() == null) return;
        HttpApi.fetchNewQuestionMessagesEx(0, new UploadCallback<String>() {
            @Override
            public void onSuccess(String raw) {
                if (ResponseParser.isSucceed(raw)) {
                    String data = ResponseParser.parseData(raw);
                    String progress = "";
                    String finished = "";
                    // If the data is not JSON or a key is missing, getString throws and the catch
                    // keeps whatever was read before it; e.g. when "Finished" is missing, progress
                    // is still used and finished stays "", so the done counts are reset to null.
                    try {
                        JSONObject news = new JSONObject(data);
                        progress = news.getString("Progress");
                        finished = news.getString("Finished");
                    } catch (Exception e) {
                    }
                    //未读
                    int readCount = 0;
                    // An empty progress string resets the adapter's ongoing counts but leaves
                    // askCountView showing its last text and visibility.
                    if (!TextUtils.isEmpty(progress)) {
                        List<AskStack> list = ResponseParser.parseRawQuestionCountMap(progress);
                        if (list.size() > 0) {
                            adapter.setOngoingCounts(list);
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.setOngoingCounts(null);
                            adapter.notifyDataSetChanged();
                        }
                        //累计未读
                        for (AskStack stack : list) {
                            readCount += stack.getCount();
                        }
                        // Counts of 60 and 45 add up to 105 and show as "99+"; a total of 7 shows
                        // "7"; 0 hides the badge.
                        String rc = readCount > 99 ? "99+" : String.valueOf(readCount);
                        askCountView.setText(rc);
                        askCountView.setVisibility(readCount > 0 ? View.VISIBLE : View.GONE);
                    } else {
                        adapter.setOngoingCounts(null);
                        adapter.notifyDataSetChanged();
                    }

                    //完成
                    int finishCount = 0;
                    // Same handling as the Progress section, applied to the finished counts and
                    // finishedCountView.
                    if (!TextUtils.isEmpty(finished)) {
                        List<AskStack> list = ResponseParser.parseRawQuestionCountMap(finished);
                        if (list.size() > 0) {
                            adapter.setDoneCounts(list);
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.setDoneCounts(null);
                            adapter.notifyDataSetChanged();
                        }

                        //累计完成
                        for (AskStack stack : list) {
                            finishCount += stack.getCount();
                        }
                        // Capped the same way: totals above 99 show as "99+".
                        String fc = finishCount > 99 ? "99+" : String.valueOf(finishCount);
                        finishedCountView.setText(fc);
                        finishedCountView.setVisibility(finishCount > 0 ? View.VISIBLE : View.GONE);
                    } else {
                        adapter.setDoneCounts(null);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(String raw) {

            }
        });
    }

    /**
     * 更新咨询状态，请求参数0/1:放弃解答/完成咨询
     */
    private void updateAskState(final QuestionDetail question, int type) {
        // A null question does nothing: no request is sent and no message is shown.
        if (question == null) return;

        pauseEngine();

        // confirmComplete passes type 1 and confirmGiveup passes type 0.
        HttpApi.solveQuestion(question.getQuestionId(), type, new UploadCallback<String>() {
            @Override
            public void onSuccess(final String raw) {
                // Success requires the data to read "true"; any other value shows the server's
                // message in a dialog.
                Boolean result = Boolean.valueOf(ResponseParser.parseData(raw));
                if (result) {
                    runAfterDelay(new Callbacks.Trigger() {
                        @Override
                        public void handler() {
                            showToast("操作成功");

                            // Drops the locally stored answer count for this question, as
                            // syncAskStacks does for questions the server reports finished.
                            ChatDao.getInstance().clearAnswerCount(question.getQuestionId());

                            // Reloads from page 0 under the current filter so the list reflects
                            // the new state.
                            reloadAsks("");
                        }
                    });
                } else runAfterDelay(new Callbacks.Trigger() {
                    @Override
                    public void handler() {
                        // The server message is appended to the text and shown as HTML in a
                        // one-button dialog.
                        String errto = "操作失败：" + ResponseParser.parseMsg(raw);
                        new AlertDialog2(AskRecordActivity.this, new AlertDialog2.PositiveListener() {
                            @Override
                            public void onPositive() {

                            }
                        })
                                .setTitleText("温馨提示")
                                .setPositiveText("知道了")
                                .setMessageHtml(errto)
                                .show();
                    }
                });
            }

            @Override
            public void onError(final String raw) {
                runAfterDelay(new Callbacks.Trigger() {
                    @Override
                    public void handler() {
                        showToast("操作失败");
                    }
                });
            }
        });
    }

    @Event(R.id.rl_exbutton1)
    private void askRules(View view) {
        // Opens the notice page in WebViewActivity with load type 0 and a URL built on
        // ApiUrls.serviceAddress.
        Intent intent = new Intent(this, WebViewActivity.class);
        putIntExtra(intent, "WEBVIEW_LOAD_TYPE", 0);
        putStringExtra(intent, "WEBVIEW_LOAD_URL", com.dratarex.app.api.ApiUrls.serviceAddress + "/cmsview/AskDoctNotice");
        startActivity(intent);
    }

    @Event({R.id.rl_rb_unfinish, R.id.rl_rb_finished})
    private void changeState(View view) {
        // Only the two tab ids are bound, so any id other than the unfinished tab means the
        // finished tab.
        switch (view.getId()) {
            case R.id.rl_rb_unfinish:
                filterState = 1;
                break;

            default:
                filterState = 2;
                break;
        }

        updateFilterTabs();

        // A tab change restarts paging at page 0 with the new filterState.
        reloadAsks("");
    }

    /**
     * Has no body, so the adapter's onChart action has no effect.
     */
    public void handleChart(QuestionDetail question) {
    }

    /**
     * 确认完成
     */
    public void confirmComplete(final QuestionDetail question) {
        if (question == null) return;
        new ConfirmDialog(AskRecordActivity.this, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onPositive() {
                // Runs only after the user confirms; cancelling sends nothing.
                updateAskState(question, 1);
            }

            @Override
            public void onNegative() {

            }
        })
                .setTitleText("完成咨询")
                .setMessageHtml("已完成所咨询的问题，并可以获得本次咨询费用。确认要完成咨询吗？")
                .show();
    }

    /***
     * 确认放弃
     */
    public void confirmGiveup(final QuestionDetail question) {
        if (question == null) return;
        new ConfirmDialog(AskRecordActivity.this, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onPositive() {
                // Runs only after the user confirms; cancelling sends nothing.
                updateAskState(question, 0);
            }

            @Override
            public void onNegative() {
            }
        })
                .setTitleText("放弃解答")
                .setMessageHtml("放弃解答将不能获取咨询费用，确定要放弃吗？")
                .show();
    }

    //查看详情
    public void showDetail(final QuestionDetail question) {
        if (question == null) return;
        // An unfinished question (state 1) is checked with the server first, and a state other
        // than 1 or 2 opens nothing.
        if (question.getAskState() == 1)
            //此处为查看需要更新状态
            HttpApi.fetchAskIsFinished(question.getQuestionId(), new UploadCallback<String>() {
                @Override
                public void onSuccess(String raw) {
                    Boolean result = Boolean.valueOf(ResponseParser.parseData(raw));
                    // Marks the local object finished so it is passed on as state 2; a false reply
                    // still opens the details.
                    if (result) question.setAskState(2);

                    openAskInfo(question);
                }

                @Override
                public void onError(String raw) {
                    // On error the details are not opened; only a toast is shown.
                    AskRecordActivity.this.showToast("打开咨询失败");
                }
            });
        else if (question.getAskState() == 2) openAskInfo(question);
    }

    private void openAskInfo(QuestionDetail question) {
        Intent intent = new Intent(this, AskInfoViewActivity.class);
        putIntExtra(intent, "ASKTYPE", question.getAskType());
        putIntExtra(intent, "ASK_ID", question.getQuestionId());
        // Request code 274 is matched in onActivityResult, where a RESULT_OK reply reloads the
        // list.
        startActivityForResult(intent, 274);
    }

    public void reloadAsks(String year) {
        // Re-enables paging, because a previous short page may have turned it off.
        if (refreshList != null) refreshList.setHasMoreData(true);
        pauseEngine();
        pageIndex = 0;
        askItems.clear();
        // Runs after the clear, so pageNumber is always set to 0 here.
        pageNumber = askItems.size();

        // Clears the visible rows at once instead of waiting for the response.
        if (adapter != null) adapter.notifyDataSetChanged();
        loadAsks(year);
    }

    private void loadAsks(String yid) {
        if (AppContext.getUserSession() == null) return;

        // Asks for page pageIndex of pageSize rows for the current filterState.
        HttpApi.fetchDoctAsks(AppContext.getUserSession().getUserId(), filterState, 0, pageIndex, pageSize,
                new UploadCallback<String>() {
                    @Override
                    public void onSuccess(String raw) {
                        List<QuestionDetail> list = ResponseParser.parseQuestionDetails(raw);
                        // A null parse result leaves pageIndex unchanged, so the next pull up asks
                        // for the same page again; an empty list stops paging.
                        if (list != null) {
                            pageIndex++;
                            if (list.size() > 0) {
                                askItems.addAll(list);
                                adapter.notifyDataSetChanged();
                                // Only a full page keeps paging on; with a page size of 10, 10
                                // rows allow another pull up and 7 rows end it.
                                if (list.size() == pageSize)
                                    refreshList.setHasMoreData(true);
                                else
                                    refreshList.setHasMoreData(false);
                            } else refreshList.setHasMoreData(false);
                        }
                    }

                    @Override
                    public void onError(String raw) {

                    }

                    @Override
                    public void onFinished() {
                        // Runs after both success and error: hides loading, toggles the empty
                        // view, refreshes the counts and ends both refresh indicators.
                        dismissLoadingDelayed();
                        emptyView.setVisibility(askItems.size() > 0 ? View.GONE : View.VISIBLE);
                        loadUnreadCounts();
                        refreshList.onPullDownRefreshComplete();
                        refreshList.onPullUpRefreshComplete();
                        refreshList.setLastUpdatedLabel(TimeUtil.getCurrentTime());
                    }
                });
    }

    public void loadMore() {
        //获取下一页数据
        if (refreshList != null && refreshList.isHasMoreData())
            loadAsks("");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply to request 274, the details screen opened by openAskInfo, reloads
        // the list.
        if (resultCode == RESULT_OK)
            if (requestCode == 274) reloadAsks("");
    }

    @Override
    public void onChart(Object obj) {
        // The adapter callbacks pass an Object; any object that is not a QuestionDetail would
        // throw ClassCastException here.
        handleChart((QuestionDetail) obj);
    }

    @Override
    public void onCompleted(Object obj) {
        confirmComplete((QuestionDetail) obj);
    }

    @Override
    public void onGiveup(Object obj) {
        confirmGiveup((QuestionDetail) obj);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // super.onResume runs first, before the tabs are recoloured and the list is reloaded.
        super.onResume();

        // Each return to the foreground recolours the tabs, reloads page 0, refreshes counts, then
        // drops the stored counts of questions that are finished.
        updateFilterTabs();
        reloadAsks("");
        if (adapter != null)
            adapter.notifyDataSetChanged();
        loadUnreadCounts();
        syncAskStacks();
    }

    @Override
    public void onShowDetail(Object obj) {
        showDetail((QuestionDetail) obj);
    }

    @Override
    public void onResult(int id, EventMessage message) {
        // A received ask array only refreshes counts. A connection change also reloads the list
        // and drops the stored counts of finished questions.
        if (id == ChatMessage.EventCode.onReceivedAskArray) loadUnreadCounts();
        if (id == ChatMessage.EventCode.onConnectStateChanged) {
            // Logged at error level on each connection-state event.
            Log.e("onStatechanged", "onStateChanged");
            reloadAsks("");
            loadUnreadCounts();
            syncAskStacks();
        }
    }

    @Override
    public void initViews() {
        // Sets the caption and button text, then builds the list and its adapter.
        captionView.setText("咨询记录");
        actionButton.setText("在线咨询须知");
        setupList();
    }
}
