/*
 * Lists knowledge-base departments as expandable groups whose education items are loaded on
 * demand, and lets the user open or copy an item. On a non-empty result, loadDepartments rebuilds
 * the parallel lists groups and childrenPerGroup and a fresh adapter over them. Each header's sync
 * request calls loadChildren, which fills that group's child list and expands the group.
 * expandedGroup keeps only one group open at a time. A successful copy opens the editor on the new
 * item and makes close return RESULT_OK.
 */
package com.dratarex.app.flup.education;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dratarex.app.education.adapter.FlupPlanExpandableAdapter;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.components.EducationHeader;
import com.dratarex.app.dialog.EduGroupDialog;
import com.dratarex.app.flup.model.DepartmentGroup;
import com.dratarex.app.flup.model.EducationItem;
import com.dratarex.app.model.flup.category.EducationCategory;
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

@ContentView(R.layout.activity_flup_moreeducation)
public class MgmtMoreEducationActivity extends BaseActivity {

    @ViewInject(R.id.tv_caption)
    private TextView captionView;
    @ViewInject(R.id.grouplistview_plup_plan)
    private RefreshExpandableListView refreshList;
    private ExpandableListView expandableList;

    /**
     * Parallel to childrenPerGroup: index i of one matches index i of the other, so the two are
     * rebuilt together.
     */
    private List<DepartmentGroup> groups = new ArrayList<>();
    /**
     * Starts as one empty list per group; loadChildren replaces an entry with the fetched items.
     */
    private List<List<EducationItem>> childrenPerGroup = new ArrayList<>();

    private FlupPlanExpandableAdapter adapter;
    private boolean hasCopied = false;
    /**
     * Position of the single open group, or -1 when none is tracked.
     */
    private int expandedGroup = -1;

    @Override
    public void initViews() {
        captionView.setText(getStringExtra("Caption"));
        expandableList = refreshList.getRefreshableView();
        ListStyles.styleExpandableListView(expandableList);
        // Pull-down reloads all departments. Pull-up does nothing, and scroll loading is turned
        // off below.
        refreshList.setOnRefreshListener(new RefreshBase.RefreshListener<ExpandableListView>() {
            @Override
            public void onPullDownToRefresh(RefreshBase<ExpandableListView> refreshView) {
                loadDepartments();
            }

            @Override
            public void onPullUpToRefresh(RefreshBase<ExpandableListView> refreshView) {

            }
        });
        refreshList.setScrollLoadEnabled(false);
        loadDepartments();
    }

    private void loadDepartments() {
        showProgress(getStringRes(R.string.flup_loading));
        HttpApi.fetchKbDeptList(new UploadCallback<String>() {
            @Override
            public void onError(String ex) {
                showToast(ex);
            }

            @Override
            public void onFinished() {
                dismissLoadingDelayed();
                // Both pull directions are marked complete whether the request succeeded or
                // failed.
                refreshList.onPullDownRefreshComplete();
                refreshList.onPullUpRefreshComplete();
            }

            @Override
            public void onSuccess(String result) {
                List<DepartmentGroup> list = ResponseParser.parseDepartmentGroups(result);
                // A null or empty result keeps the previous groups and adapter, so a failed
                // refresh does not blank the list.
                if (list != null && list.size() > 0) {
                    groups.clear();
                    groups.addAll(list);
                    childrenPerGroup.clear();
                    // Adds one empty child list per group, so 3 departments give 3 empty lists and
                    // the two lists keep the same length.
                    for (int i = 0; i <= groups.size() - 1; i++) {
                        childrenPerGroup.add(new ArrayList<EducationItem>());
                    }
                    // The new adapter starts with no open group, so the tracked position is reset.
                    expandedGroup = -1;
                    bindAdapter();
                }
            }
        });
    }

    /**
     * Builds a new adapter on every successful department load. loadChildren compares against this
     * instance to drop responses that belong to an older load.
     */
    private void bindAdapter() {
        adapter = new FlupPlanExpandableAdapter(MgmtMoreEducationActivity.this,
                groups, childrenPerGroup);
        adapter.setListener(new FlupPlanExpandableAdapter.FlupExpandListener() {
            @Override
            public void onCopy(int groupPos, int childPos, final EducationItem cmsItem) {
                // Follows the same copy flow as the search screen: pick a category, copy on the
                // server, then open the editor for the returned id. Transport and server-reported
                // failures both show the same toast.
                if (cmsItem != null) {
                    new EduGroupDialog(MgmtMoreEducationActivity.this,
                            new EduGroupDialog.GroupSelectListener() {
                                @Override
                                public void onSelect(EducationCategory category) {
                                    if (category != null) {
                                        showProgress(getStringRes(R.string.flup_mgmt_copy_ing));
                                        HttpApi.CmsApi.getCopiedNewCmsId(cmsItem.getCmsId(),
                                                category.getCategoryId(), new UploadCallback<String>() {
                                                    @Override
                                                    public void onError(String ex) {
                                                        showToast(getStringRes(R.string.flup_mgmt_copy_failed));
                                                    }

                                                    @Override
                                                    public void onFinished() {
                                                        dismissLoadingDelayed();
                                                    }

                                                    @Override
                                                    public void onSuccess(String result) {
                                                        if(ResponseParser.isSucceed(result)) {
                                                            // Only a positive parsed id counts as a copy.
                                                            Integer newCmsId = Integer.valueOf(ResponseParser.parseData(result));
                                                            if (newCmsId > 0) {
                                                                hasCopied = true;
                                                                Intent intent = new Intent(MgmtMoreEducationActivity.this,
                                                                        MgmtModifyEducationActivity.class);
                                                                putIntExtra(intent, "EDU_CMSID", newCmsId);
                                                                startActivity(intent);
                                                            }
                                                        } else {
                                                            showToast(getStringRes(R.string.flup_mgmt_copy_failed));
                                                        }
                                                    }
                                                });
                                    }
                                }
                            }).show();
                }
            }

            @Override
            public void onGroupHeaderClick(final int groupPosition) {
                if (expandedGroup == groupPosition) {
                    expandableList.collapseGroup(groupPosition);
                    expandedGroup = -1;
                } else {
                    expandableList.expandGroup(groupPosition);
                }
            }

            @Override
            public void onSyncData(EducationHeader header, final int groupPosition, DepartmentGroup dept) {
                if (dept != null) {
                    loadChildren(dept.getDeptId(), groupPosition, header);
                } else {
                    header.setSyncing(false);
                }
            }
        });
        expandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapses the previously open group, if its index is still valid, before
                // recording the new one. For example, with group 0 open, expanding group 2
                // collapses 0 and sets expandedGroup to 2.
                if (expandedGroup >= 0 && expandedGroup < groups.size()) {
                    if (expandedGroup != groupPosition) {
                        if (expandedGroup != groupPosition) {
                            expandableList.collapseGroup(expandedGroup);
                        }
                    }
                }
                expandedGroup = groupPosition;
            }
        });
        expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                // Reads from childrenPerGroup directly, which is the same list the adapter was
                // given.
                EducationItem cmsItem = childrenPerGroup.get(groupPosition).get(childPosition);
                if (cmsItem != null) {
                    Intent intent = new Intent(MgmtMoreEducationActivity.this, MgmtModifyEducationActivity.class);
                    putIntExtra(intent, "EDU_CMSID", cmsItem.getCmsId());
                    startActivity(intent);
                }
                // Returning false reports the click as not consumed.
                return false;
            }
        });
        expandableList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void loadChildren(int deptId, final int groupPos, final EducationHeader header) {
        // Captures the adapter that is current when the request starts. If loadDepartments
        // replaces it before the response arrives, the group indexes may no longer match, so the
        // result is ignored.
        final FlupPlanExpandableAdapter requestAdapter = adapter;
        HttpApi.fetchKbCmsList(deptId, new UploadCallback<String>() {
            @Override
            public void onError(String ex) {
            }

            @Override
            public void onSuccess(String result) {
                List<EducationItem> list = ResponseParser.parseEducationItems(result);
                if (list != null && list.size() > 0 && requestAdapter == adapter) {
                    // A null or empty list leaves the group's previous children in place.
                    childrenPerGroup.set(groupPos, list);
                }
            }

            @Override
            public void onFinished() {
                // The header stops syncing whatever the outcome. The group is expanded only if it
                // now has items, so a department with no items stays closed.
                header.setSyncing(false);
                if (requestAdapter == adapter && childrenPerGroup.get(groupPos).size() > 0) {
                    expandableList.expandGroup(groupPos);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void close() {
        if (hasCopied) {
            // RESULT_OK is set only after a successful copy.
            setResult(RESULT_OK, new Intent());
        }
        super.close();
    }
}
