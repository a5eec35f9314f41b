/*
 * Lets the user pick a group to move a contact into. initViews reads the group type, the contact's
 * current group id and the user id from the intent, then initListView sets up the pull-to-refresh
 * list and loads groups of that type. After each load the adapter's selection is set to the
 * current group's row. Tapping a row changes the selection, and the move button sends
 * updateUserGroup for the selected group. On success the activity returns the group as
 * "GROUP_GROUPBEAN" with RESULT_OK and finishes.
 */
package com.dratarex.app.modules.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.util.TimeUtil;
import com.dratarex.app.adapter.MoveGroupAdapter;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.model.GroupSendMessage;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.refreshview.RefreshBase;
import com.dratarex.components.refreshview.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.CustomTitleView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_common_removegroup)
@CustomTitleView(R.layout.layout_captionview_exbtn1)
public class RemoveGroupActivity extends BaseActivity {

    @ViewInject(R.id.tv_caption)
    private TextView captionView;

    @ViewInject(R.id.refreshlistview_group)
    private RefreshListView groupListView;
    private ListView listView;

    private List<GroupSendMessage> groups = new ArrayList<>();
    private MoveGroupAdapter adapter;

    /**
     * These defaults are overwritten by initViews before any request is sent.
     */
    private int groupType = 2;
    private int currentGroupId = -1;
    private int userId = -1;

    private void initListView() {

        listView = groupListView.getRefreshableView();
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setHorizontalScrollBarEnabled(false);
        listView.setVerticalScrollBarEnabled(false);
        listView.setDivider(getResources().getDrawable(R.color.spiner));
        listView.setDividerHeight(1);

        adapter = new MoveGroupAdapter(this, groups);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes both the tapped row and the current group's row. The adapter owns the
                // selection state that move later reads back.
                adapter.setSelected(position, findCurrentGroupPosition());
            }
        });

        groupListView.setOnRefreshListener(new RefreshBase.RefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(RefreshBase<ListView> refreshView) {
                loadGroups();
            }

            @Override
            public void onPullUpToRefresh(RefreshBase<ListView> refreshView) {
            }
        });

        // Pull-up loading is off, so only a pull-down reloads the list.
        groupListView.setPullLoadEnabled(false);
        groupListView.setLastUpdatedLabel(TimeUtil.getCurrentTime());
        loadGroups();
    }

    private void loadGroups() {
        // The list is emptied and redrawn before the request so old rows disappear during the
        // reload. It is cleared again before addAll so that only this response's groups remain.
        groups.clear();
        if (adapter != null)
            adapter.notifyDataSetChanged();

        HttpApi.fetchSysGroups(groupType, 0, new UploadCallback<String>() {
            @Override
            public void onSuccess(String result) {
                List<GroupSendMessage> bindItems = ResponseParser.parseGroupSendMessages(result);
                if (bindItems != null) {
                    groups.clear();
                    groups.addAll(bindItems);
                    // The current group's row is selected after every successful load. For
                    // example, if currentGroupId matches the group at index 3, both arguments are
                    // 3.
                    adapter.setSelected(findCurrentGroupPosition(), findCurrentGroupPosition());
                }
                // finishRefresh runs on both success and error so the refresh indicator always
                // stops. A null parse result leaves the list empty.
                finishRefresh();
            }

            @Override
            public void onError(String errorMsg) {
                showToast(errorMsg);
                finishRefresh();
            }

        });
    }

    private void finishRefresh() {
        groupListView.onPullDownRefreshComplete();
        // Both completion calls are made even though pull-up is disabled, so either refresh state
        // is ended.
        groupListView.onPullUpRefreshComplete();
        groupListView.setLastUpdatedLabel(TimeUtil.getCurrentTime());
    }

    /**
     * Linear search by group id. It falls back to 0 when the list is empty or no id matches, so
     * with the default currentGroupId of -1 the first row is selected.
     */
    private int findCurrentGroupPosition() {
        if (groups != null && groups.size() > 0) {
            for (int i = 0; i < groups.size(); i ++) {
                if (groups.get(i).getGroupId() == currentGroupId)
                    return i;
            }
        }

        return 0;
    }

    private void moveToGroup(final GroupSendMessage groupSendMessage) {
        // On success the chosen group is returned to the caller as a serializable extra. A server
        // failure and a request error both show the same move-failed string.
        HttpApi.updateUserGroup(userId, groupSendMessage.getGroupId(), new UploadCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (ResponseParser.isSucceed(result)) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("GROUP_GROUPBEAN", groupSendMessage);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    showToast(getResources().getString(R.string.t_group_move_failed));
                }
            }

            @Override
            public void onError(String errorMsg) {
                showToast(getResources().getString(R.string.t_group_move_failed));
            }
        });
    }

    /***********************************Event*************************************/
    @Event(R.id.btn_move)
    private void move(View view) {
        try {
            // With no groups loaded, get throws an index exception. The catch below absorbs it, so
            // pressing move then does nothing.
            GroupSendMessage item = groups.get(adapter.getSelectedPosition());
            if (item != null) {
                moveToGroup(item);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void initViews() {
        captionView.setText(getResources().getString(R.string.t_group_move));

        groupType = getIntExtra("GROUP_TYPE");
        currentGroupId = getIntExtra("GROUP_GROUPID");
        userId = getIntExtra("GROUP_USERID");

        initListView();
    }
}
