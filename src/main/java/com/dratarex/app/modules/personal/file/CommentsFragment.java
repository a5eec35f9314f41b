/*
 * Shows the comment list for the topic of the project held by LectureFileDetailActivity.instance,
 * one page at a time. initViews registers the static instance, attaches the adapter to the shared
 * comments list and calls reload, which clears the list and fetches the first page. The activity
 * calls loadNextPage on pull-up. Each successful page is appended to the list, and whether the
 * page came back full decides hasMore, which is pushed to the activity through setHasMore. When
 * the request finishes, the activity's refresh state is completed.
 */
package com.dratarex.app.modules.personal.file;

import android.view.View;

import com.dratarex.app.adapter.LectureCommentAdapter;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.base.BaseFragment;
import com.dratarex.app.model.TopicComment;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.NeverScrollListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_d2_comments)
public class CommentsFragment extends BaseFragment {

    /**
     * Read by the activity in updateHasMoreForTab, so a tab switch or pull-down restores the last
     * known value for this list.
     */
    public boolean hasMore = true;

    /**
     * Set in initViews and cleared in onDestroy only while it still points at this fragment, so a
     * newer fragment's reference is not wiped.
     */
    public static CommentsFragment instance;

    @ViewInject(R.id.view_comments_content)
    private View commentsContent;

    @ViewInject(R.id.refreshListView_comments)
    private NeverScrollListView commentsList;

    private LectureCommentAdapter adapter;

    /**
     * Held by the adapter and changed only in place (addAll, clear), so notifyDataSetChanged is
     * enough for the adapter to see new items.
     */
    private List<TopicComment> comments = new ArrayList<>();

    private void loadComments() {
        // Returns without a request, so onFinished does not run and the activity's refresh state
        // is not completed from here.
        if (LectureFileDetailActivity.instance == null || LectureFileDetailActivity.instance.getProject() == null) {
            return;
        }
        // pageIndex is sent as the page position and advances by one only when a page returns
        // items. pageSize is the page size.
        HttpApi.fetchLectureDiscusses(LectureFileDetailActivity.instance.getProject().getTopicId(), pageIndex, pageSize, new UploadCallback<String>() {
            @Override
            public void onSuccess(String response) {
                List<TopicComment> list = ResponseParser.parseTopicComments(response);
                // With pageSize 10: a page of 10 advances pageIndex and keeps hasMore true; a page
                // of 4 appends, advances and sets hasMore false; an empty page leaves pageIndex
                // unchanged and sets hasMore false.
                if (list.size() > 0) {
                    pageIndex++;
                    comments.addAll(list);
                    adapter.notifyDataSetChanged();
                    if (list.size() == pageSize) {
                        hasMore = true;
                        notifyHasMore(true);
                        return;
                    }
                }
                hasMore = false;
                notifyHasMore(false);
            }

            @Override
            public void onError(String error) {

            }

            @Override
            public void onFinished() {
                // Ends the activity's pull refresh state when this request finishes.
                if (LectureFileDetailActivity.instance != null)
                    LectureFileDetailActivity.instance.completeRefresh();
            }
        });
    }

    private void notifyHasMore(boolean flag) {
        if (LectureFileDetailActivity.instance != null) {
            LectureFileDetailActivity.instance.setHasMore(flag);
        }
    }

    @Override
    public void initViews() {
        instance = this;
        adapter = new LectureCommentAdapter(getActivity(), comments);
        commentsList.setAdapter(adapter);
        reload("");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }


    public void loadNextPage() {
        // commentsList is null until views are injected, so calls from the activity before
        // initViews do nothing.
        if (commentsList == null) {
            return;
        }
        loadComments();
    }

    /**
     * Resets paging to the first page and empties the list before fetching, so reloaded items are
     * not appended to old ones.
     */
    public void reload(String topicID) {
        pageIndex = 0;
        comments.clear();
        itemCount = comments.size();
        // The adapter may not exist yet if this runs before initViews.
        if (adapter != null)
            adapter.notifyDataSetChanged();
        loadComments();
    }

    /**
     * Called by the activity on tab changes; the null check covers calls made before the view is
     * injected.
     */
    public void setContentVisible(boolean visible) {
        if (commentsContent != null)
            commentsContent.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
