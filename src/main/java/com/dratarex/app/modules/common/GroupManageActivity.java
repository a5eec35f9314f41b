/*
 * Lists the user's contact groups of one type with pull-down refresh, and lets the user add,
 * rename and delete groups through dialogs. initViews reads GROUP_TYPE, then initListView wires
 * the adapter and the refresh listener and starts the first load. Each add, rename or delete is a
 * single server call. A success reply reloads the whole list through loadGroups, while a failure
 * only shows a toast. The adapter reports rename and delete taps through GroupManageListener,
 * which opens the matching dialog.
 */
package com.dratarex.app.modules.common;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.common.util.TimeUtil;
import com.dratarex.app.adapter.GroupManageAdapter;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.model.GroupSendMessage;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.dialog.ConfirmDialog;
import com.dratarex.components.dialog.PromptDialog;
import com.dratarex.components.refreshview.RefreshBase;
import com.dratarex.components.refreshview.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_common_groupmanage)
public class GroupManageActivity extends BaseActivity implements GroupManageAdapter.GroupManageListener {

	@ViewInject(R.id.tv_caption)
	private TextView captionView;

	@ViewInject(R.id.refreshlistview_group)
	private RefreshListView refreshListView;
	private ListView groupListView;

	private GroupManageAdapter adapter;
	private List<GroupSendMessage> groups = new ArrayList<GroupSendMessage>();
	/**
	 * Starts at 2, but initViews overwrites it with the GROUP_TYPE extra before the first load.
	 */
	private int groupType = 2;

	private void initListView() {

		// The ListView inside RefreshListView gets all the row setup, the divider and the adapter.
		groupListView = refreshListView.getRefreshableView();
		groupListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		groupListView.setHorizontalScrollBarEnabled(false);// 不出现横向滚动条
		groupListView.setVerticalScrollBarEnabled(false);// 不出现纵向滚动条
		// A color resource serves as the row divider, drawn 1 pixel high.
		groupListView.setDivider(getResources().getDrawable(R.color.spiner));
		groupListView.setDividerHeight(1);

		adapter = new GroupManageAdapter(this, groups, this);
		groupListView.setAdapter(adapter);

		refreshListView.setOnRefreshListener(new RefreshBase.RefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(RefreshBase<ListView> refreshView) {
				loadGroups();
			}

			@Override
			public void onPullUpToRefresh(RefreshBase<ListView> refreshView) {
			}
		});

		// Only pull-down refresh is used, which is why onPullUpToRefresh is empty.
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setLastUpdatedLabel(TimeUtil.getCurrentTime());

		loadGroups();
	}

	private void loadGroups() {

		// The list is emptied on screen before the request, so an error leaves it empty.
		groups.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		HttpApi.fetchSelfLinkGroups(groupType, new UploadCallback<String>() {

			@Override
			public void onError(String ex) {
			}

			@Override
			public void onSuccess(String result) {
				List<GroupSendMessage> items = ResponseParser.parseGroupSendMessages(result);
				if (items != null) {
					groups.clear();
					groups.addAll(items);
					// -1 leaves no row expanded after a reload.
					adapter.setExpandedPosition(-1);
				}

			}

			@Override
			public void onFinished() {
				// The refresh indicator is ended when the response arrives.
				refreshListView.onPullDownRefreshComplete();
				// Both completions are ended even though pull-up is off; the label shows when the
				// latest request finished.
				refreshListView.onPullUpRefreshComplete();
				refreshListView.setLastUpdatedLabel(TimeUtil.getCurrentTime());
			}

		});

	}

	private void renameGroup(int groupId, String groupName) {

		HttpApi.updateLinkGroupName(groupId, groupName, new UploadCallback<String>() {
			@Override
			public void onError(String ex) {
				showToast(getResources().getString(R.string.t_group_rename_failed));
			}

			@Override
			public void onSuccess(String result) {
				// A reply that arrives but reports failure shows the same toast as a network
				// error.
				if (ResponseParser.isSucceed(result)) {
					loadGroups();
				} else {
					showToast(getResources().getString(R.string.t_group_rename_failed));
				}
			}
		});

	}

	@Event(R.id.layout_add)
	private void add(View v) {

		// Any expanded row is collapsed before the add dialog appears.
		adapter.setExpandedPosition(-1);

		PromptDialog dlg = new PromptDialog(this, new PromptDialog.PromptListener() {
			@Override
			public void onPositive(String inputText) {
				// The entered text goes unchanged to addGroup as the new group's name.
				addGroup(inputText);
				return;
			}

			@Override
			public void onNegative() {
			}
		}).setTitleText("添加分组");

		dlg.show();
	}

	private void deleteGroup(int groupId) {
		HttpApi.deleteLinkGroup(groupId, new UploadCallback<String>() {
			@Override
			public void onError(String ex) {
				showToast(getResources().getString(R.string.t_group_delete_failed));
			}

			@Override
			public void onSuccess(String result) {
				if (ResponseParser.isSucceed(result)) {
					loadGroups();
				} else {
					showToast(getResources().getString(R.string.t_group_delete_failed));
				}
			}
		});
	}

	private void addGroup(String groupName) {
		HttpApi.addLinkGroup(groupType, groupName, new UploadCallback<String>() {
			@Override
			public void onError(String ex) {
				showToast(getResources().getString(R.string.t_group_add_failed));
			}

			@Override
			public void onSuccess(String result) {
				if (ResponseParser.isSucceed(result)) {
					loadGroups();
				} else {
					showToast(getResources().getString(R.string.t_group_add_failed));
				}
			}
		});
	}

	public void confirmDelete(int groupPosition, final GroupSendMessage group) {

		if (group != null) {
			String msg = "";
			msg = "确认要删除分组'" + group.getGroupName() + "'";
			// A group with contacts (count 3, say) gets a warning that they move to the default
			// group; a group with count 0 gets only the plain question.
			if (group.getCount() > 0) {
				msg += "，该分组下的联系人将被移到默认分组，是否继续？";
			} else {
				msg += "吗？";
			}
			ConfirmDialog dlg = new ConfirmDialog(this, "删除分组", msg, new ConfirmDialog.ConfirmListener() {
				@Override
				public void onPositive() {
					deleteGroup(group.getGroupId());
				}

				@Override
				public void onNegative() {
				}
			});
			dlg.show();
		}
	}

	public void confirmRename(int groupPosition, final GroupSendMessage group) {
		if (group != null) {

			// The current name is shown as the dialog message rather than pre-filled as input, so
			// the new name is typed from scratch.
			String inputPrompt = group.getGroupName();

			PromptDialog dlg = new PromptDialog(this, new PromptDialog.PromptListener() {
				@Override
				public void onPositive(String inputText) {
					renameGroup(group.getGroupId(), inputText);
					return;
				}

				@Override
				public void onNegative() {
				}
			}).setTitleText("重命名分组").setMessageHtml(inputPrompt);
			dlg.show();
		}
	}

	@Override
	public void onRename(int position, Object group) {
		// The adapter passes the group as Object; it is cast and handed to the matching confirm
		// dialog.
		confirmRename(position, (GroupSendMessage) group);
	}

	@Override
	public void onDelete(int position, Object group) {
		confirmDelete(position, (GroupSendMessage) group);
	}

	@Override
	public void initViews() {
		captionView.setText(getResources().getString(R.string.t_patient_group));
		groupType = getIntExtra("GROUP_TYPE");

		// This must follow reading GROUP_TYPE, because initListView loads that type's groups right
		// away.
		initListView();
	}

}
