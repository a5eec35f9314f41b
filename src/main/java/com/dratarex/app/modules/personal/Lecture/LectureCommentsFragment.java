/*
 * Loads the comments of the project held by LectureDetail2Activity.instance page by page and shows
 * them in a non-scrolling list. The static instance lets the host activity call loadNextPage and
 * reload. Each response appends to the shared comments list, advances pageIndex, and tells the
 * activity through setMoreDataAvailable whether another page may exist; completeRefresh is called
 * from onFinished. initViews must run first, since it sets instance and the adapter that onSuccess
 * notifies.
 */
package com.dratarex.app.modules.personal.Lecture;

import android.view.View;

import com.dratarex.app.adapter.LectureCommentAdapter;
import com.dratarex.app.base.BaseFragment;
import com.dratarex.app.model.LectureProject;
import com.dratarex.app.model.TopicComment;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.NeverScrollListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * < 课程评论 >
 */
@ContentView(R.layout.fragment_d2_comments)
public class LectureCommentsFragment extends BaseFragment {
    /**
     * Public so that others can call loadNextPage for the next page or reload to start over.
     */
    public static LectureCommentsFragment instance;
    @ViewInject(R.id.view_comments_content) private View contentView;
    @ViewInject(R.id.refreshListView_comments) private NeverScrollListView commentListView;
    private List<TopicComment> comments = new ArrayList<>();
    private LectureCommentAdapter adapter;
    public boolean hasMore = true;

    /**
     * pageIndex is the page index and only advances when a page returns items, so an empty page
     * can be requested again.
     */
    private void loadComments() {
        if (LectureDetail2Activity.instance == null) return;
        LectureProject project = LectureDetail2Activity.instance.getProject();
        if (project == null) return;
        // Comments are fetched by the project's topic id. onError is empty, so a failed request
        // changes neither the list nor pageIndex nor the more-data flag.
        HttpApi.fetchLectureDiscusses(project.getTopicId(),pageIndex,pageSize, new UploadCallback<String>() {
            @Override
            public void onError(String error) {
            }

            @Override
            public void onSuccess(String response) {
                List<TopicComment> comments = ResponseParser.parseTopicComments(response);
                if (comments.size() > 0) {
                    pageIndex++;
                    LectureCommentsFragment.this.comments.addAll(comments);
                    adapter.notifyDataSetChanged();
                    // Only a full page keeps loading open: with pageSize 10, a page of 10 returns
                    // here with loading enabled, while a page of 7 falls through and disables it.
                    if (comments.size() == pageSize) {

                        hasMore = true;
                        updateLoadMore(true);
                        return;
                    }


                }
                // Reached both for a short page and for an empty one.
                hasMore = false;
                updateLoadMore(false);
            }

            @Override
            public void onFinished() {
                if (LectureDetail2Activity.instance != null) {
                    LectureDetail2Activity.instance.completeRefresh();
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
        // The adapter wraps the comments list itself, so rows appear by mutating that list and
        // calling notifyDataSetChanged; the shown code never reassigns the list.
        adapter = new LectureCommentAdapter(getActivity(), comments);
        commentListView.setAdapter(adapter);
        reload("");
    }

    public void loadNextPage() {
        // commentListView is null before view injection, so a call that arrives earlier is dropped
        // without a request.
        if (commentListView != null) {
            loadComments();
        }
    }

    /**
     * Resetting pageIndex and clearing the list before loading makes the next response fill an
     * empty list from page 0. The adapter is null if this runs before initViews, so the notify is
     * skipped then.
     */
    public void reload(String keyword) {
        pageIndex = 0;
        comments.clear();
        itemCount = comments.size();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        loadComments();
    }

    public void setContentVisible(boolean visible) {
        // contentView is null until injection, and the call is then ignored.
        if (contentView != null) {
            contentView.setVisibility(visible? View.VISIBLE : View.GONE);
        }
    }
}
