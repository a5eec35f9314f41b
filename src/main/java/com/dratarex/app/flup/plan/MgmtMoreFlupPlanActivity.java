/*
 * Shows follow-up plans grouped by department in a pull-to-refresh expandable list.
 * loadDepartments fetches the departments, refills plans and gives planItemLists one empty child
 * list per department, then rebuilds the adapter through bindAdapter. When a group header asks to
 * sync, loadPlanItems fetches that department's plans, stores them at the group's index and
 * expands the group. The expand listener collapses the previously open group, tracked in
 * expandedGroup. Copying or opening a plan starts another screen with requestCode, and an OK
 * result from either reloads the departments.
 */
package com.dratarex.app.flup.plan;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dratarex.app.followup.plan.PlanGroupAdapter;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.components.EducationHeader;
import com.dratarex.app.flup.model.DepartmentGroup;
import com.dratarex.app.flup.model.EducationItem2;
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

/***
 * 管理患者随访计划查询界面
 *
 */
@ContentView(R.layout.activity_flup_mgmt_moreflupplan)
public class MgmtMoreFlupPlanActivity extends BaseActivity {

	@ViewInject(R.id.tv_caption)
	private TextView captionView;

	@ViewInject(R.id.grouplistview_plup_plan)
	private RefreshExpandableListView refreshListView;

	/**
	 * Inner list of refreshListView, assigned in initViews; bindAdapter registers its expand and
	 * child-click listeners on it.
	 */
	private ExpandableListView expandableListView;

	private PlanGroupAdapter adapter;

	/**
	 * Index i of planItemLists holds the children of plans[i]; both lists are changed in place
	 * because the adapter is built on these same list objects.
	 */
	private List<DepartmentGroup> plans = new ArrayList<DepartmentGroup>();

	private List<List<EducationItem2>> planItemLists = new ArrayList<>();

	/**
	 * Position of the open group, or -1 when none is open.
	 */
	private int expandedGroup = -1;

	/**
	 * Shared by the copy-edit and view screens, so onActivityResult reloads after either one
	 * returns OK.
	 */
	private final int requestCode = 801;

	/**
	 * Builds a new adapter on each call; loadPlanItems compares its captured adapter with this
	 * field to drop responses that arrive after a reload.
	 */
	private void bindAdapter() {

		adapter = new PlanGroupAdapter(this, plans, planItemLists);

		adapter.setGroupListener(new PlanGroupAdapter.PlanGroupListener() {
			@Override
			public void onSyncData(EducationHeader header, final int groupPosition, DepartmentGroup group) {
				// Without a group no request is made, so the header's syncing state is cleared
				// here instead of in loadPlanItems.
				if (group != null) {
					loadPlanItems(group.getDeptId(), groupPosition, header);
				} else {
					header.setSyncing(false);
				}
			}

			@Override
			public void onGroupHeaderClick(int index) {
				// Clicking the open group's header collapses it; clicking any other header expands
				// that group, and onGroupExpand then closes the old one.
				if (expandedGroup == index) {
					expandableListView.collapseGroup(index);
					expandedGroup = -1;
				} else {
					// 展开
					expandableListView.expandGroup(index);
				}
			}

			@Override
			public void onCopy(int groupIndex, int childIndex, DepartmentGroup departmentGroup, final EducationItem2 item) {
				if (item != null) {
					showProgress(getStringRes(R.string.flup_mgmt_copy_ing));
					// The item id is a string converted to Integer here, so a non-numeric id
					// throws NumberFormatException before any request.
					HttpApi.fetchCopiedNewPlanId(Integer.valueOf(item.getId()), new UploadCallback<String>() {
						@Override
						public void onSuccess(String data) {
							if (ResponseParser.isSucceed(data)) {
								Integer planId = Integer.valueOf(ResponseParser.parseData(data));
								// Only a positive new id opens the editor; a successful response
								// with zero or less shows nothing.
								if (planId > 0) {
									Intent intent = new Intent(MgmtMoreFlupPlanActivity.this, MgmtModifyPlanActivity.class);
									putIntExtra(intent, "MGMT_PLAN_ID", planId);
									putBooleanExtra(intent, "MGMT_PLAN_ISCOPY", true);
									startActivityForResult(intent, requestCode);
									return;
								}
							} else {
								showToast(getStringRes(R.string.flup_mgmt_copy_failed));
							}
						}

						@Override
						public void onError(String data) {
							showToast(getStringRes(R.string.flup_mgmt_copy_failed));
						}

						@Override
						public void onFinished() {
							dismissLoadingDelayed();
						}
					});
				}
			}
		});

		expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// Bounds check keeps a stale index from an earlier, larger department list from
				// being collapsed.
				if (expandedGroup >= 0 && expandedGroup < plans.size()) {
					if (expandedGroup != groupPosition && expandedGroup != groupPosition) {
						expandableListView.collapseGroup(expandedGroup);
					}
				}
				expandedGroup = groupPosition;
			}
		});

		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				EducationItem2 item = planItemLists.get(groupPosition).get(childPosition);
				if (item != null) {
					Intent intent = new Intent(MgmtMoreFlupPlanActivity.this, MgmtMoreFlupPlanViewActivity.class);
					putIntExtra(intent, "MGMT_PLAN_ID", Integer.valueOf(item.getId()));
					startActivityForResult(intent, requestCode);
				}
				// Returning false leaves the click unconsumed, so the list's default handling
				// still runs.
				return false;
			}
		});

		// A new adapter starts with every group collapsed, so the tracked index is reset to match.
		expandedGroup = -1;
		expandableListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void loadDepartments() {
		showProgress(getStringRes(R.string.flup_loading));
		HttpApi.fetchVisitFlupDeptList(new UploadCallback<String>() {
			@Override
			public void onSuccess(String data) {
				List<DepartmentGroup> lists = ResponseParser.parseDepartmentGroups(data);
				// An empty or unparseable response keeps the previous departments and adapter as
				// they were.
				if (lists != null && lists.size() > 0) {
					plans.clear();
					plans.addAll(lists);

					planItemLists.clear();
					// Pre-sizing with empty lists lets loadPlanItems call set at any group index;
					// for 3 departments it adds 3 lists, indices 0 to 2.
					for (int i = 0; i <= plans.size() - 1; i++) {
						planItemLists.add(new ArrayList<EducationItem2>());
					}

					bindAdapter();
				}
			}

			@Override
			public void onError(String data) {
				showToast(data);
			}

			@Override
			public void onFinished() {
				dismissLoadingDelayed();
				// Both refresh indicators are finished on success and error alike.
				refreshListView.onPullDownRefreshComplete();
				refreshListView.onPullUpRefreshComplete();
			}
		});
	}

	private void loadPlanItems(int deptId, final int groupPosition, final EducationHeader header) {
		// Captured so that a response for an adapter replaced in the meantime does not write into
		// the rebuilt lists.
		final PlanGroupAdapter requestAdapter = adapter;
		HttpApi.fetchKbVisitFlupList(deptId, new UploadCallback<String>() {
			@Override
			public void onSuccess(String data) {
				List<EducationItem2> lists = ResponseParser.parsePlanGroupChildren(data);
				// Only a non-empty result replaces the group's children; an empty one keeps what
				// was there.
				if (lists != null && lists.size() > 0 && requestAdapter == adapter) {
					planItemLists.set(groupPosition, lists);
				}
			}

			@Override
			public void onError(String data) {
			}

			@Override
			public void onFinished() {
				header.setSyncing(false);
				// Runs after success or error: the spinner always stops, but the group expands
				// only when it has children.
				if (requestAdapter == adapter && planItemLists.get(groupPosition).size() > 0) {
					expandableListView.expandGroup(groupPosition);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == this.requestCode) {
			loadDepartments();
		}
	}

	@Override
	public void initViews() {
		captionView.setText(getStringExtra("Caption"));

		// expandableListView must be set before loadDepartments, because its callback registers
		// listeners on this view.
		expandableListView = refreshListView.getRefreshableView();
		ListStyles.styleExpandableListView(expandableListView);
		refreshListView.setOnRefreshListener(new RefreshBase.RefreshListener<ExpandableListView>() {
			@Override
			public void onPullDownToRefresh(RefreshBase<ExpandableListView> refreshView) {
				loadDepartments();
			}

			@Override
			public void onPullUpToRefresh(RefreshBase<ExpandableListView> refreshView) {
			}
		});
		// Pull-up loading is off, so only pull-down refresh reloads the departments.
		refreshListView.setScrollLoadEnabled(false);
		loadDepartments();
	}
}
