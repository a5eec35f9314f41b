/*
 * Shows a doctor's lecture topics of one type in a pull-to-refresh list that loads page by page.
 * initView stores the doctor id and type, builds the adapter over the shared `topics` list, wires
 * the row actions and refresh listeners, and then calls refresh for the first load. refresh resets
 * paging and clears the list, and getDoctLectureTopics appends each fetched page and moves
 * `pageIndex` forward. Row actions change a topic's state or delete it on the server. After a
 * state change this view reloads, and so does the view held by the fragment that shows the new
 * state.
 */
package com.dratarex.app.components;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.common.util.TimeUtil;
import com.dratarex.app.adapter.LectureAdapter;
import com.dratarex.app.dialog.ConfirmDialog;
import com.dratarex.app.model.LectureProject;
import com.dratarex.app.modules.personal.Lecture.LectureEditProjectFragment;
import com.dratarex.app.modules.personal.Lecture.LectureViewProjectFragment;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.refreshview.RefreshBase;
import com.dratarex.components.refreshview.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Both request paths read `doctorId` and `lectureType`, so initView must run before refresh or
 * loadMore can fetch the right data.
 */
public class ProjectView extends LinearLayout {

    @ViewInject(R.id.layout_common_norecrod)
    private View emptyView;

    @ViewInject(R.id.listview_records)
    private RefreshListView refreshListView;

    private ListView listView;

    private LectureAdapter adapter;

    private int doctorId;

    private int lectureType;

    private OnTopicEditListener topicListener;

    /**
     * Rows requested per page; a full page is also the sign that more rows may follow.
     */
    public int pageSize = 10;

    /**
     * Page number for the next request; refresh resets it to 0 and each non-empty page raises it
     * by one.
     */
    public int pageIndex = 0;

    /**
     * Backing list shared with the adapter, which gets it in initView; pages are appended here and
     * refresh clears it in place.
     */
    private List<LectureProject> topics = new ArrayList<>();

    private Context context;

    public ProjectView(Context context) {
        this(context, null);
    }

    public ProjectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public ProjectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // The layout is inflated into this view before injection, so the injected fields can be
        // found among its children.
        LayoutInflater.from(context).inflate(R.layout.layout_refreshlistview_view, this);
        x.view().inject(this, this);

    }

    // Changes a topic's state, then reloads this list and the list of the tab that the new state (2 or 0) belongs to
    private void updateTopicState(int topicid, final int state) {
        // The lists are reloaded only when the response parses as success; a failed parse shows no
        // message.
        HttpApi.postLectureTopicState(topicid, state, new UploadCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (ResponseParser.isSucceed(result)) {
                    Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
                    // This view is reloaded in all cases. The second view is chosen by the new
                    // state: 2 goes to the view fragment's list and 0 to the edit fragment's list.
                    // Other states, or a missing fragment instance, stop after the first reload.
                    refresh();
                    ProjectView lecturerView;
                    if (state == 2) {
                        if (LectureViewProjectFragment.getInstance() == null)
                            return;
                        lecturerView = LectureViewProjectFragment.getInstance()
                                .getProjectView();
                    } else if (state == 0) {
                        if (LectureEditProjectFragment.getInstance() == null)
                            return;
                        lecturerView = LectureEditProjectFragment.getInstance()
                                .getProjectView();
                    } else {
                        return;
                    }
                    lecturerView.refresh();
                }
            }

            @Override
            public void onError(String ex) {
                Toast.makeText(context, "修改失败", Toast.LENGTH_SHORT).show();
            }
        });
    }


    private void getDoctLectureTopics() {
        HttpApi.fetchDoctLectureTopics(doctorId, lectureType, pageIndex, pageSize, new UploadCallback<String>() {
            @Override
            public void onError(String ex) {
                Log.e("sasd", ex);
            }

            @Override
            public void onFinished() {
                // The empty placeholder is decided here because this runs after both success and
                // error, so a failed first load still shows it.
                emptyView.setVisibility(topics.size() > 0 ? View.GONE : View.VISIBLE);
                refreshListView.onPullDownRefreshComplete();
                refreshListView.onPullUpRefreshComplete();
                refreshListView.setLastUpdatedLabel(TimeUtil.getCurrentTime());
            }

            @Override
            public void onSuccess(String result) {
                // Paging example with pageSize 10: a page of 10 rows sets pageIndex to 1 and keeps
                // "more data" on. A later page of 4 rows appends them, sets pageIndex to 2 and
                // turns it off. An empty page leaves pageIndex unchanged and also turns it off.
                List<LectureProject> list = ResponseParser.parseLectureProjectList(result);
                if (list.size() > 0) {
                    pageIndex++;
                    topics.addAll(list);
                    adapter.notifyDataSetChanged();
                    if(list.size()==pageSize){
                        refreshListView.setHasMoreData(true);
                        return ;
                    }
                }
                refreshListView.setHasMoreData(false);
            }

        });
    }



    /**
     * Calls to this method are guarded against null because it may run before initView has set the
     * adapter.
     */
    public void refresh() {
        // "More data" is switched back on so that pull-up loading works again after a short page
        // had disabled it.
        if (refreshListView != null)
            refreshListView.setHasMoreData(true);
        pageIndex = 0;
        // The list is cleared and the adapter notified before the request goes out, so old rows
        // vanish at once instead of being merged with page 0.
        topics.clear();
        if (adapter != null)
            adapter.notifyDataSetChanged();
        getDoctLectureTopics();
    }


    public void initView( int doctorId,int topicType) {
        this.doctorId=doctorId;
        this.lectureType=topicType;
        listView = refreshListView.getRefreshableView();
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setHorizontalScrollBarEnabled(false);
        listView.setVerticalScrollBarEnabled(true);
        // The divider is a colour resource fetched as a drawable.
        listView.setDivider(getResources().getDrawable(R.color.pagebj));
        refreshListView.setListPadding(0,0,0,40);
        // The adapter gets `topics` itself rather than a copy, which is why a notifyDataSetChanged
        // after changing that list is enough.
        adapter = new LectureAdapter(context, topics, new LectureAdapter.LectureActionListener() {
            @Override
            public void chehui(final LectureProject topic) {
                // Withdrawing a topic sends state 0 after the user confirms.
                new ConfirmDialog(context, "您定要撤回该专题吗？撤回以后其他人将看不见。", new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onPositive() {
                        updateTopicState(topic.getTopicId(), 0);
                    }

                    @Override
                    public void onNegative() {

                    }
                }).show();
            }

            @Override
            protected Object clone() throws CloneNotSupportedException {
                return super.clone();
            }

            @Override
            public void xiajia(final LectureProject topic) {
                // Taking a topic down also sends state 0, the same state that withdrawing sends.
                new ConfirmDialog(context, "您定要下架该专题吗？下架以后其他人将看不见。", new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onPositive() {
                        updateTopicState(topic.getTopicId(), 0);
                    }

                    @Override
                    public void onNegative() {

                    }
                }).show();
            }

            @Override
            public void tougao(final LectureProject topic) {
                // Submitting sends state 2, which makes updateTopicState also reload the view
                // fragment's list.
                new ConfirmDialog(context, "确定投稿吗？", new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onPositive() {
                        updateTopicState(topic.getTopicId(), 2);
                    }

                    @Override
                    public void onNegative() {

                    }
                }).show();
            }

            @Override
            public void delete(final LectureProject topic) {
                new ConfirmDialog(context, "是否删除？", new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onPositive() {
                        // The delete bypasses updateTopicState, so only this view reloads after
                        // success.
                        HttpApi.deleteLectureTopic(topic.getTopicId(), new UploadCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                if (ResponseParser.isSucceed(result)) {
                                    Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                                    refresh();
                                }
                            }

                            @Override
                            public void onError(String ex) {
                                Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    @Override
                    public void onNegative() {
                    }
                }).show();
            }
        });
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes straight into `topics`, which relies on the list rows
                // matching that list one to one.
                LectureProject project = topics.get(position);
                if (project != null) {
                    if (topicListener != null)
                        topicListener.Eidte(project);
                }
            }
        });
        // A pull-down reloads from page 0, while a pull-up asks for the next page only if more
        // data is expected.
        refreshListView.setOnRefreshListener(new RefreshBase.RefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(RefreshBase<ListView> refreshView) {
             refresh();
            }

            @Override
            public void onPullUpToRefresh(RefreshBase<ListView> refreshView) {
                loadMore();
            }
        });
        refreshListView.setPullLoadEnabled(true);
        refreshListView.setLastUpdatedLabel(TimeUtil.getCurrentTime());
        // The first load happens here, once the adapter and listeners are in place.
        refresh();

    }

    public void loadMore() {
        if (refreshListView != null) {
            // The flag set in getDoctLectureTopics blocks extra requests after a short or empty
            // page.
            if (refreshListView.isHasMoreData()) {
                getDoctLectureTopics();
            }
        }
    }

    public interface OnTopicEditListener {
        void Eidte(LectureProject topic);
    }

    public void setProjectViewListener(OnTopicEditListener listenr) {
        this.topicListener = listenr;
    }

}
