/*
 * Shows contact groups of one type in an expandable list, with each group's members as children.
 * It routes the adapter's per-member actions to chat, detail, remark editing, moving and deleting.
 * initViews reads groupType and sourceActivity from the launching intent. onResume, a delete, a
 * remark change and a returned move all call loadGroups, which refills groups and the parallel
 * childLists and rebuilds the adapter through bindGroups. expandedGroupIndex survives each
 * rebuild, so the same group reopens, and only one group stays open at a time.
 */
package com.dratarex.app.modules.common;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dratarex.app.adapter.GroupUserAdapter;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.model.GroupSendMessage;
import com.dratarex.app.model.ImAccount;
import com.dratarex.app.modules.patient.PatientDetail2Activity;
import com.dratarex.app.modules.personal.zhuanzhen_huizhen.PatientZhuanZhenActivity;
import com.dratarex.app.modules.peer.DoctorDetailActivity;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.dialog.PromptDialog;
import com.dratarex.components.layout.IconTitleLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_common_grouplinklist)
public class GroupLinkListActivity extends BaseActivity implements GroupUserAdapter.GroupUserListener {

	@ViewInject(R.id.tv_caption)
	private TextView captionView;

	@ViewInject(R.id.grouplistview_patient)
	private ExpandableListView groupListView;

	@ViewInject(R.id.itl_group)
	private IconTitleLayout groupTitleLayout;

	private GroupUserAdapter adapter;
	private List<GroupSendMessage> groups = new ArrayList<GroupSendMessage>();
	/**
	 * childLists.get(i) holds the members of groups.get(i); loadGroups clears and refills both
	 * together so the indices stay aligned.
	 */
	private List<List<ImAccount>> childLists = new ArrayList<List<ImAccount>>();
	
	private int groupType;
	
	/**
	 * -1 means no group has been opened yet; bindGroups replaces an out-of-range value with 0 when
	 * a reload shortens the list.
	 */
	private int expandedGroupIndex = -1;

	/**
	 * The "activity" extra; when it equals "ZhuanzhenActivity", the group title bar is hidden and
	 * a patient tap opens the referral/consultation screen.
	 */
	private String sourceActivity;

	/**
	 * A new adapter is built on every reload; the previous adapter's popup is dismissed first
	 * because that adapter is about to be dropped.
	 */
	private void bindGroups() {
		if (adapter != null) {
			adapter.dismissPopup();
		}

		adapter = new GroupUserAdapter(getBaseContext(), groups, childLists, this);

		groupListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// Opening group 3 while group 1 is open collapses group 1. The bounds check skips
				// an index left over from a longer list.
				if (expandedGroupIndex >= 0 && expandedGroupIndex < groups.size() && expandedGroupIndex != groupPosition) {
					groupListView.collapseGroup(expandedGroupIndex);
				}
				expandedGroupIndex = groupPosition;
			}
		});

		groupListView.setAdapter(adapter);

		// 缺省展开第一组
		if (groups.size() > 0) {
			// An index still in range reopens, so group 2 of 4 stays open after a reload; only a
			// negative or stale index falls back to the first group.
			if (expandedGroupIndex < 0 || expandedGroupIndex >= groups.size()) {
				expandedGroupIndex = 0;
			}
			groupListView.expandGroup(expandedGroupIndex);
		}
		adapter.notifyDataSetChanged();
	}

	private void loadGroups() {

		// A failed request is ignored and the current list stays on screen.
		HttpApi.fetchSysGroups(groupType, 1, new UploadCallback<String>() {

			@Override
			public void onError(String ex) {
			}

			@Override
			public void onSuccess(String result) {
				List<GroupSendMessage> items = ResponseParser.parseGroupSendMessages(result);
				// A null parse result also keeps the old data; an empty list clears both lists and
				// rebinds with no groups.
				if (items != null) {
					groups.clear();
					groups.addAll(items);
					childLists.clear();

					for(GroupSendMessage g : items){
						childLists.add(g.getToUserList());
					}
					bindGroups();
				}
			}

		});

	}

	private void openPatientDetail(GroupSendMessage group, ImAccount account) {
		if (account != null) {

			Intent intent = new Intent(this, PatientDetail2Activity.class);
			// The patient detail screen gets both the member's user id and the member id.
			putIntExtra(intent, "ObjectSysUserId", account.getUserId());
			putIntExtra(intent, "MemberID", account.getMemId());
			startActivity(intent);

		}
	}

	@Event(R.id.layout_manage)
	private void manageGroup(View v) {
		Intent intent = new Intent(this, GroupManageActivity.class);
		putIntExtra(intent, "GROUP_TYPE", groupType);
		startActivity(intent);
	}

	@Override
	public void initViews() {
		captionView.setText(getStringExtra("Caption"));

		groupType = getIntExtra("GROUP_TYPE");

		sourceActivity = getStringExtra("activity");

		if (!TextUtils.isEmpty(sourceActivity) && sourceActivity.equals("ZhuanzhenActivity")) {
			groupTitleLayout.setVisibility(View.GONE);
		} else {
			groupTitleLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only request code 2 (the move screen) is handled here; onResume, which runs afterwards,
		// reloads again.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 2:
				loadGroups();
				break;
			}
		}

	}
	
	@Override
	public void onChat(int groupPosition, int childPosition, Object group, Object child) {
		// Adapter callbacks pass the group and the child as Object; each handler casts them to
		// GroupSendMessage and ImAccount and forwards them.
		startChat(groupPosition, childPosition, (GroupSendMessage)group, (ImAccount)child);
	}

	@Override
	public void onDeleteChild(int groupPosition, int childPosition, Object group, Object child) {
		deleteLink(groupPosition,childPosition,(GroupSendMessage)group,(ImAccount)child);
	}

	@Override
	public void onModifyRemark(int groupPosition, int childPosition, Object group, Object child) {
		modifyRemark(groupPosition,childPosition,(GroupSendMessage)group,(ImAccount)child);
	}

	@Override
	public void onMoveGroup(int groupPosition, int childPosition, Object group, Object child) {
		moveToGroup(groupPosition,childPosition,(GroupSendMessage)group,(ImAccount)child);
	}
	@Override
	public void onResume() {
		super.onResume();
		loadGroups();
	}

	@Override
	public void onShowChild(int groupPosition, int childPosition, Object group, Object child) {
		showChild(groupPosition,childPosition,(GroupSendMessage)group,(ImAccount)child);
	}


	public void moveToGroup(int groupPosition, int childPosition, final GroupSendMessage group, final ImAccount account) {
		Intent intent = new Intent(this, RemoveGroupActivity.class);
		putIntExtra(intent, "GROUP_TYPE", groupType);
		putIntExtra(intent, "GROUP_GROUPID", group.getGroupId());
		putIntExtra(intent, "GROUP_USERID", account.getUserId());
		// The move screen's answer comes back in onActivityResult under request code 2.
		startActivityForResult(intent, 2);
	}

	public void deleteLink(int groupPosition, int childPosition, final GroupSendMessage group, final ImAccount account) {

		if (account != null) {
			// Deletion is keyed by the member's link id, not by the user id.
			HttpApi.deleteSysLink(account.getLinkId(), new UploadCallback<String>() {
				@Override
				public void onError(String ex) {
					showToast("删除失败");
				}

				@Override
				public void onSuccess(String result) {
					// Boolean.valueOf treats only "true" in any case as success; null or any other
					// text counts as failure.
					boolean isSucceed = Boolean.valueOf(ResponseParser.parseData(result)).booleanValue();
					showToast(isSucceed ? "删除成功" : "删除失败");
					if (isSucceed) {
						loadGroups();
					}
				}
			});
		}
	}

	public void modifyRemark(int groupPosition, int childPosition, final GroupSendMessage group, final ImAccount account) {

		if (account != null) {

			String inputPrompt = "修改" + account.getUserName() + "的备注信息";

			String defaultRemark = "";
			// A null or empty remark leaves the dialog's input blank.
			if (account.getUserRemark() != null && !TextUtils.isEmpty(account.getUserRemark())) {
				defaultRemark = account.getUserRemark();
			}

			PromptDialog dlg = new PromptDialog(this, new PromptDialog.PromptListener() {
				@Override
				public void onPositive(String inputText) {

					hideKeyboard();

					// Empty input, or input equal to the current remark, sends no request.
					if (!TextUtils.isEmpty(inputText) && !inputText.equals(account.getUserRemark())) {

						HttpApi.modifyRemark(account.getLinkId(), inputText, new UploadCallback<String>() {
							@Override
							public void onError(String ex) {
								showToast("修改备注失败");
							}

							@Override
							public void onSuccess(String result) {
								boolean isSucceed = Boolean.valueOf(ResponseParser.parseData(result)).booleanValue();
								showToast(isSucceed ? "修改备注成功" : "修改备注失败");
								// The list reloads after any reply that arrives, even one
								// reporting failure.
								loadGroups();
							}
						});

					}
				}

				@Override
				public void onNegative() {
				}
			}).setTitleText("修改备注").setMessageHtml(inputPrompt).setInputText(defaultRemark);
			dlg.show();
		}
	}

	public void showChild(int groupPosition, int childPosition, final GroupSendMessage group, final ImAccount account) {

		// Type 2 opens patient details (or, picked for a referral or consultation, its form) and
		// type 1 opens peer details. Any other type does nothing.
		if(groupType==2 && "ZhuanzhenActivity".equals(sourceActivity)){
			Intent intent = new Intent(this, PatientZhuanZhenActivity.class);
			putIntExtra(intent, "memId", account.getMemId());
			// The request type this screen received is passed through unchanged.
			putIntExtra(intent, "ZZ_HZ_REQTYPE", getIntExtra("ZZ_HZ_REQTYPE"));
			startActivity(intent);
		} else if(groupType==2){
			//查看病人详情
			openPatientDetail(group, account);
		}
		if(groupType==1){
			//查看同行详情
			//这里需要先获取doctId
			HttpApi.fetchRelationId(account.getUserId(), 1, new UploadCallback<String>() {
				
				@Override
				public void onSuccess(String result) {
					Intent intent = new Intent(GroupLinkListActivity.this, DoctorDetailActivity.class);
					String doctId = ResponseParser.parseData(result);
					//结果为空时给0进去
					if(TextUtils.isEmpty(doctId)) doctId = "0";
					// The id text is parsed as a decimal integer, so "57" becomes 57.
					putIntExtra(intent, "DoctId", Integer.valueOf(doctId));
					startActivity(intent);
				}
				
				@Override
				public void onError(String ex) {
					showToast("获取同行信息失败");
				}
			});
		}

	}

	public void startChat(int groupPosition, int childPosition, final GroupSendMessage group, final ImAccount account) {
		if (account != null) {
			Intent intent = new Intent(this, ChatActivity.class);
			putIntExtra(intent, "ObjectSysUserId", account.getUserId());
			// The group type is reused as the chat's sender type.
			putIntExtra(intent, "MESSAGE_SENDERTYPE", groupType);
			putCaptionExtra(intent, account.getUserName());
			startActivity(intent);
		}
	}

}
