/*
 * Lets the user list, add, rename and delete education categories. Each change is sent to the
 * server through HttpApi.CmsApi, and the full list is then reloaded. The shared groups list backs
 * GroupEditAdapter, so every load clears it first and refills it from the parsed reply; a load
 * that does not fail also hands it to EduCategoryCache. Row actions arrive through the
 * GroupActionListener callbacks onDelete and onRename, which open a confirm or prompt dialog
 * before any request is sent. A successful add, rename or delete sets changed, and close then
 * returns RESULT_OK so the launching screen can reload.
 */
package com.dratarex.app.flup.education;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.common.util.TimeUtil;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.education.adapter.GroupEditAdapter;
import com.dratarex.app.model.flup.category.EducationCategory;
import com.dratarex.app.model.flup.category.EduCategoryCache;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.dialog.AlertDialog2;
import com.dratarex.components.dialog.ConfirmDialog;
import com.dratarex.components.dialog.PromptDialog;
import com.dratarex.components.refreshview.RefreshBase;
import com.dratarex.components.refreshview.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_mgmt_education_group)
public class MgmtEduGroupActivity extends BaseActivity implements GroupEditAdapter.GroupActionListener {

    @ViewInject(R.id.tv_caption)
    private TextView titleView;
    @ViewInject(R.id.refreshlistview_group)
    private RefreshListView groupListView;
    private ListView listView;
    /**
     * This screen owns the list and hands it by reference to the adapter. It must be changed in
     * place with clear and addAll, not replaced, or the adapter would keep showing the old list.
     */
    private List<EducationCategory> groups = new ArrayList<EducationCategory>();
    private GroupEditAdapter adapter;
    private boolean changed; //标志：是否对分组进行了更改
    private String renameOldName; // name held before the latest rename, put back if it is not saved

    @Override
    public void initViews() {
        titleView.setText(getStringRes(R.string.flup_edu_mgmt_group));

        setupListView();
    }

    private void setupListView() {

        // Styling and the adapter go on the inner ListView held by the pull-to-refresh wrapper,
        // not on the wrapper itself.
        listView = groupListView.getRefreshableView();
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setHorizontalScrollBarEnabled(false);
        listView.setVerticalScrollBarEnabled(false);
        listView.setDivider(getResources().getDrawable(R.color.spiner));
        listView.setDividerHeight(1);
        adapter = new GroupEditAdapter(this, groups, this);
        listView.setAdapter(adapter);


        groupListView.setOnRefreshListener(new RefreshBase.RefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(RefreshBase<ListView> refreshView) {
                loadGroups();
            }

            @Override
            public void onPullUpToRefresh(RefreshBase<ListView> refreshView) {
                //nothing.
            }
        });
        // Only pull-down refresh is used: the pull-up callback above is empty and pull-up loading
        // is switched off here.
        groupListView.setPullLoadEnabled(false);
        groupListView.setLastUpdatedLabel(TimeUtil.getCurrentTime());
        // The first load runs after the adapter is set, so the clear-and-notify at the start of
        // loadGroups reaches a live adapter.
        loadGroups();
    }

    private void loadGroups() {
        // Emptying the list before the request leaves the screen with no rows while the reply is
        // pending.
        groups.clear();
        // The null check covers calls made before the adapter exists. From setupListView it
        // is already set.
        if (adapter != null)
            adapter.notifyDataSetChanged();

        //全部分组
        HttpApi.CmsApi.getCmsCategoryList(new UploadCallback<String>() {
            // A fresh callback is built for each request, so this flag starts false for every load
            // and reflects only that request's onError.
            private boolean failed;

            @Override
            public void onSuccess(String result) {
                List<EducationCategory> categories = ResponseParser.parseEducationCategories(result);
                if (categories != null) {
                    groups.clear();
                    groups.addAll(categories);
                    // Resets the selected row, since a position picked in the old list may point
                    // to a different category once the list is refilled.
                    adapter.setSelectedPosition(-1);
                }
            }

            @Override
            public void onError(String ex) {
                failed = true;
                showError(ex);
            }

            @Override
            public void onFinished() {
                // Runs after both success and error; the shared category cache is only updated
                // when the request did not fail.
                if (!failed)
                    EduCategoryCache.setCategories(groups);
                groupListView.onPullUpRefreshComplete();
                // Both completion calls are made whatever started the load. The indicator is
                // cleared whether the load came from a pull, the first setup or a reload after an
                // edit.
                groupListView.onPullDownRefreshComplete();
                groupListView.setLastUpdatedLabel(TimeUtil.getCurrentTime());
            }
        });
    }

    private void saveRenamedGroup(final EducationCategory category) {
        if (category == null)
            return;
        // The old name is copied into a final local when the request starts. A second rename that
        // overwrites renameOldName before this reply arrives then cannot change which name this
        // request puts back.
        final String oldName = renameOldName;
        HttpApi.CmsApi.insertOrUpdateCmsCategory(category, new UploadCallback<String>() {

            @Override
            public void onError(String errorMsg) {
                // The category is the same object held in groups and was renamed in place before
                // sending. On failure the old name is written back and the adapter redrawn,
                // undoing the visible change.
                category.setCategoryName(oldName);
                adapter.notifyDataSetChanged();
                showError(getResources().getString(R.string.t_group_rename_failed));
            }

            @Override
            public void onSuccess(String result) {
                if (ResponseParser.isSucceed(result)) {
                    changed = true;
                    // On success the list is refetched from the server instead of keeping the
                    // locally edited object.
                    loadGroups();
                } else {
                    category.setCategoryName(oldName);
                    adapter.notifyDataSetChanged();
                    showError(ResponseParser.parseMsg(result));
                }
            }
        });
    }

    @Event(R.id.itl_add)
    private void add(View view) {
        // Clears any selected row before the add prompt opens.
        adapter.setSelectedPosition(-1);
        new PromptDialog(this, new PromptDialog.PromptListener() {


            @Override
            public void onPositive(String input) {
                // The typed name goes to addGroup as is, with no empty or length check in this
                // class. A refusal therefore shows up as the server message in addGroup's
                // onSuccess.
                addGroup(input);
            }

            @Override
            public void onNegative() {

            }
        }).setTitleText("添加分组").show();
    }


    /**
     * Deletes by the category's server id. A reply whose isSucceed is false shows the parsed
     * message, while a transport error shows a fixed failure string.
     */
    private void deleteGroup(int groupId) {

        HttpApi.CmsApi.deleteCmsCategory(
                groupId, new UploadCallback<String>() {

                    @Override
                    public void onSuccess(String result) {
                        if (ResponseParser.isSucceed(result)) {
                            changed = true;
                            loadGroups();
                        } else {
                            showError(ResponseParser.parseMsg(result));
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        showError(getResources().getString(R.string.t_group_delete_failed));
                    }
                });
    }

    /**
     * A new EducationCategory with only its name set is sent through the same
     * insertOrUpdateCmsCategory call that saveRenamedGroup uses for an existing category.
     */
    private void addGroup(String categoryName) {
        EducationCategory category = new EducationCategory();
        category.setCategoryName(categoryName);
        HttpApi.CmsApi.insertOrUpdateCmsCategory(category, new UploadCallback<String>() {

            @Override
            public void onSuccess(String result) {
                if (ResponseParser.isSucceed(result)) {
                    changed = true;
                    loadGroups();
                } else {
                    showError(ResponseParser.parseMsg(result));
                }
            }

            @Override
            public void onError(String ex) {
                showError(getResources().getString(R.string.t_group_add_failed));
            }
        });
    }

    /**
     * The message is rendered as HTML and the button listener is empty, so the dialog only reports
     * the error and triggers nothing.
     */
    private void showError(String msg) {
        new AlertDialog2(this,
                new AlertDialog2.PositiveListener() {

                    @Override
                    public void onPositive() {
                    }
                })
                .setTitleText(getString(R.string.flup_alert_error_caption))
                .setMessageHtml(msg)
                .setPositiveText(getString(R.string.known))
                .show();
    }

    public void confirmDeleteGroup(int position, final EducationCategory category) {
        // A null category opens no dialog. Otherwise, confirming sends the delete for that
        // category's id.
        if (category != null)
            new ConfirmDialog(this, "删除分组", "确认要删除分组吗？", new ConfirmDialog.ConfirmListener() {
                @Override
                public void onPositive() {
                    deleteGroup(category.getCategoryId());
                }

                @Override
                public void onNegative() {

                }
            }).show();
    }

    public void confirmRenameGroup(int position, final EducationCategory category) {
        if (category != null)
            new PromptDialog(this, new PromptDialog.PromptListener() {

                @Override
                public void onPositive(String input) {
                    // The current name is saved before the object is renamed in place, so
                    // saveRenamedGroup can restore it if the server does not accept the new name.
                    // The prompt opened showing that current name as its message.
                    renameOldName = category.getCategoryName();
                    category.setCategoryName(input);

                    saveRenamedGroup(category);
                }

                @Override
                public void onNegative() {
                }
            }).setTitleText("重命名分组").setMessageHtml(category.getCategoryName()).show();
    }

    @Override
    public void onDelete(int position, Object object) {
        // The adapter reports rows as Object. The cast relies on the adapter having been built
        // over the groups list of EducationCategory in setupListView.
        EducationCategory category = (EducationCategory) object;
        confirmDeleteGroup(position, category);
    }

    @Override
    public void onRename(int position, Object object) {
        EducationCategory category = (EducationCategory) object;
        confirmRenameGroup(position, category);
    }

    @Override
    public void close() {

        // RESULT_OK is set only if an add, rename or delete succeeded, and it is set before the
        // base close runs. MgmtEducationActivity starts this screen for a result and reloads its
        // tree on RESULT_OK.
        if (changed) {
            setResult(RESULT_OK, new Intent());
        }

        super.close();
    }
}
