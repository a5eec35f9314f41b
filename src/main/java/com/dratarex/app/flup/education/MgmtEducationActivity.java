/*
 * Top-level screen that shows education content as an expandable tree. Each group from
 * getCmsModuleCategoryTree becomes a parent row, and its children become child rows. A load
 * refills two parallel lists, groups and groupChildren, then rebuilds the adapter and reopens one
 * group. Taps lead to the group manager, a per-category item list, the search screen, a "more"
 * screen or the editor, each started for a result. onActivityResult reloads the tree when one of
 * them returns RESULT_OK.
 */
package com.dratarex.app.flup.education;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.components.SearchBar;
import com.dratarex.app.education.adapter.PlanExpandableAdapter;
import com.dratarex.app.flup.model.PlanGroup;
import com.dratarex.app.flup.model.EducationItem2;
import com.dratarex.app.util.ListStyles;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.refreshview.RefreshBase;
import com.dratarex.components.refreshview.RefreshExpandableListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.CustomTitleView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_mgmt_education)
@CustomTitleView(R.layout.layout_captionview_exbtn1)
public class MgmtEducationActivity extends BaseActivity {

    @ViewInject(R.id.tv_caption)
    private TextView titleView;
    @ViewInject(R.id.bt_exbutton1)
    private Button addButton;
    @ViewInject(R.id.grouplistview_plup_plan)
    private RefreshExpandableListView refreshListView;
    private ExpandableListView listView;
    private SearchBar searchHeader;
    private PlanExpandableAdapter adapter;
    private List<PlanGroup> groups = new ArrayList<PlanGroup>();
    /**
     * Kept parallel to groups: entry i is the child list of groups entry i, and onChildClick
     * indexes both with the same group position.
     */
    private List<List<EducationItem2>> groupChildren = new ArrayList<List<EducationItem2>>();
    /**
     * Index of the single group kept open. It is -1 until a group is expanded and is clamped back
     * into range whenever the adapter is rebuilt.
     */
    private int expandedIndex = -1;


    /**
     * Distinct request codes for the screens started for a result; onActivityResult treats all
     * three the same way.
     */
    private final int requestGroup = 0x111, requestList = 0x122, requestAdd = 0x133;

    /**
     * Called after each load that returns groups. It builds a fresh adapter over the shared lists,
     * registers the list listeners again and reopens the remembered group.
     */
    private void bindAdapter() {

        adapter = new PlanExpandableAdapter(this, groups, groupChildren, new PlanExpandableAdapter.OnMgmtGroupListener() {
            @Override
            public void onMgmtGroup(int index, PlanGroup group) {
                if (group != null) {
                    Intent intent = new Intent(MgmtEducationActivity.this, MgmtEduGroupActivity.class);
                    startActivityForResult(intent, requestGroup);
                }
            }
        });
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int i) {
                // Keeps at most one group open: if group 1 is open and the user expands group 2,
                // group 1 is collapsed and expandedIndex becomes 2. The range check skips an index
                // left over from a longer, earlier list.
                if (expandedIndex >= 0 && expandedIndex < groups.size() && expandedIndex != i) {
                    if (expandedIndex != i)
                        listView.collapseGroup(expandedIndex);
                }
                expandedIndex = i;
            }
        });

        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long l) {
                PlanGroup group = groups.get(groupPosition);
                if (group != null) {
                    // A group marked loaded expands in place, because returning false leaves the
                    // click to the default handling. Any other group opens
                    // MgmtMoreEducationActivity with its title and consumes the click by returning
                    // true.
                    if (group.isloaded()) return false;
                    Intent intent = new Intent(MgmtEducationActivity.this, MgmtMoreEducationActivity.class);
                    putCaptionExtra(intent, group.getText());
                    startActivityForResult(intent, requestList);
                }
                return true;
            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView expandableListView,
                                        View view, int groupPosition, int childPosition, long l) {
                EducationItem2 item = groupChildren.get(groupPosition).get(childPosition);
                if (item != null) {
                    // Only children of the first group open MgmtEduListActivity with delete
                    // allowed; every other group passes false.
                    boolean canDelete = groupPosition == 0;
                    Intent intent = new Intent(MgmtEducationActivity.this, MgmtEduListActivity.class);
                    putCaptionExtra(intent, item.getText());
                    putIntExtra(intent, "EDU_EDUGROUPID", Integer.valueOf(item.getId()));
                    putBooleanExtra(intent, "EDU_EDUGROUP_CANDELETE", canDelete);
                    startActivityForResult(intent, requestList);
                }

                return false;
            }
        });
        listView.setAdapter(adapter);

        if (groups.size() > 0) {
            // Clamping example: if group 3 was open and the reload returns two groups, group 0 is
            // opened instead.
            if (expandedIndex < 0 || expandedIndex >= groups.size()) {
                expandedIndex = 0;
            }
            listView.expandGroup(expandedIndex);
        }
        adapter.notifyDataSetChanged();

    }

    @Override
    public void initViews() {
        titleView.setText(getStringRes(R.string.flup_patient_education_article));
        addButton.setText(getStringRes(R.string.flup_edu_add));

        // The search bar acts only as a button that opens the search screen for a result.
        searchHeader = new SearchBar(this, getStringRes(R.string.flup_search_education));

        searchHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MgmtEducationActivity.this, MgmtEducationSearchActivity.class);
                startActivityForResult(intent, requestList);
            }
        });


        listView = refreshListView.getRefreshableView();
        // The header is added here in initViews, before setAdapter runs in bindAdapter.
        // Older platform versions reject addHeaderView after an adapter is set.
        listView.addHeaderView(searchHeader);
        ListStyles.styleExpandableListView(listView);


        refreshListView.setPullLoadEnabled(false);
        refreshListView.setOnRefreshListener(new RefreshBase.RefreshListener<ExpandableListView>() {
            @Override
            public void onPullDownToRefresh(RefreshBase<ExpandableListView> refreshView) {
                loadGroups();
            }

            @Override
            public void onPullUpToRefresh(RefreshBase<ExpandableListView> refreshView) {
                //nothing.
            }

        });

        //全部组
        loadGroups();
    }

    private void loadGroups() {


        showProgress(getString(R.string.flup_loading));

        //全部组
        HttpApi.CmsApi.getCmsModuleCategoryTree(new UploadCallback<String>() {

            @Override
            public void onSuccess(String result) {

                List<PlanGroup> groups = ResponseParser.parsePlanGroups(result);
                // An empty reply keeps the groups already shown and skips bindAdapter, so the tree
                // is not cleared.
                if (groups.size() > 0) {
                    MgmtEducationActivity.this.groups.clear();
                    MgmtEducationActivity.this.groups.addAll(groups);
                    groupChildren.clear();
                    for (PlanGroup group : groups) {
                        groupChildren.add(group.getChildren());
                    }

                    bindAdapter();
                }
            }

            @Override
            public void onError(String ex) {
                showToast(ex);
            }

            @Override
            public void onFinished() {
                // Runs after success or error, so the progress and refresh indicators always stop.
                dismissLoadingDelayed();

                refreshListView.onPullDownRefreshComplete();
                refreshListView.onPullUpRefreshComplete();
            }
        });
    }

    @Event(value = R.id.bt_exbutton1)
    private void add(View view) {
        // Opens the editor without an EDU_CMSID extra, unlike the item list paths that pass one,
        // under requestAdd.
        Intent intent = new Intent(this, MgmtModifyEducationActivity.class);
        startActivityForResult(intent, requestAdd);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any of the three request codes with RESULT_OK triggers a full reload.
        // MgmtEduGroupActivity and MgmtEduListActivity return RESULT_OK only after a change; other
        // results leave the tree as it is.
        if (resultCode == RESULT_OK
                && (requestGroup == requestCode || requestCode == requestList || requestCode == requestAdd)) {
            loadGroups();
        }
    }

}
