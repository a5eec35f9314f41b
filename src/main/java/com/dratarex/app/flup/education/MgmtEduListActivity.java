/*
 * Shows the education items of one category, chosen by the group id in the launching intent, and
 * lets the user open, copy or delete them. Items are fetched by category id into a list shared
 * with EducationItemAdapter, which reports copy and delete requests back through
 * ItemActionListener. Copying asks for a target category with EduGroupDialog, then opens the
 * editor on the new copy and sets needsReload so onResume refetches on return. Deleting asks for
 * confirmation through confirmThen and reloads on success. A successful copy or delete sets
 * changed, and close then returns RESULT_OK to the caller.
 */
package com.dratarex.app.flup.education;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.dialog.EduGroupDialog;
import com.dratarex.app.education.adapter.EducationItemAdapter;
import com.dratarex.app.flup.model.EducationItem2;
import com.dratarex.app.model.flup.category.EducationCategory;
import com.dratarex.app.util.Callbacks;
import com.dratarex.app.util.ListStyles;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.dialog.ConfirmDialog;
import com.dratarex.components.dialog.AlertDialog2;
import com.dratarex.components.refreshview.RefreshBase;
import com.dratarex.components.refreshview.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_mgmt_education_list)
public class MgmtEduListActivity extends BaseActivity implements EducationItemAdapter.ItemActionListener {

    @ViewInject(R.id.tv_caption)
    private TextView titleView;
    @ViewInject(R.id.listview_education)
    private RefreshListView listView;
    private ListView itemListView;
    private EducationItemAdapter adapter;
    /**
     * Read once from the intent and passed to the adapter at construction. MgmtEducationActivity
     * sets it true only for children of its first group.
     */
    private boolean canDelete;
    private List<EducationItem2> items = new ArrayList<EducationItem2>();
    /**
     * Server id of the category whose items are listed; every call to loadItems requests this id.
     */
    private int groupId;

    /**
     * Set after a successful copy so the list is refetched when this screen comes back to the
     * front. It is cleared at the end of every load.
     */
    private boolean needsReload;
    /**
     * True once a copy or delete has succeeded; close uses it to decide whether to return
     * RESULT_OK.
     */
    private boolean changed;

    @Override
    public void initViews() {

        titleView.setText(getStringExtra("Caption"));

        groupId = getIntExtra("EDU_EDUGROUPID");
        canDelete = getBooleanExtra("EDU_EDUGROUP_CANDELETE", false);

        // The inner ListView of the refresh wrapper gets the styling, the adapter and the click
        // handling.
        itemListView = listView.getRefreshableView();
        ListStyles.styleListView(itemListView);

        listView.setOnRefreshListener(new RefreshBase.RefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(RefreshBase<ListView> refreshView) {
                loadItems();
            }

            @Override
            public void onPullUpToRefresh(RefreshBase<ListView> refreshView) {
                //nothing.
            }

        });

        // Only pull-down refresh is active; the pull-up callback above does nothing.
        listView.setScrollLoadEnabled(false);

        adapter = new EducationItemAdapter(this, items, canDelete);
        adapter.setListener(this);
        itemListView.setAdapter(adapter);
        itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is read through the ListView rather than the items list, so the position
                // maps to the adapter row even if the list has header views. A null row opens
                // nothing.
                EducationItem2 item = (EducationItem2) itemListView.getItemAtPosition(position);
                if (item != null) {
                    // Opens the editor for the tapped item by its id. This path does not set
                    // needsReload, so returning from the editor keeps the current rows until a
                    // pull-down refresh.
                    Intent intent = new Intent(MgmtEduListActivity.this, MgmtModifyEducationActivity.class);
                    putIntExtra(intent, "EDU_CMSID", Integer.valueOf(item.getId()));
                    startActivity(intent);
                }
            }
        });

        loadItems();
    }

    private void loadItems() {

        // The progress shown here is dismissed in onFinished, which runs after both success and
        // error.
        showProgress(getString(R.string.flup_loading));

        HttpApi.CmsApi.getCmsListByCategoryId(groupId
                , new UploadCallback<String>() {


                    @Override
                    public void onSuccess(String result) {

                        List<EducationItem2> items = ResponseParser.parsePlanGroupChildren(result);
                        // A null reply keeps the rows already shown. The local list is
                        // replaced whenever a list comes back, even an empty one.
                        if (items != null) {
                            MgmtEduListActivity.this.items.clear();
                            MgmtEduListActivity.this.items.addAll(items);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(String ex) {
                        showToast(ex);
                    }

                    @Override
                    public void onFinished() {
                        // Clearing the flag here, after success or error, stops onResume from
                        // repeating the load until another copy sets it again.
                        needsReload = false;

                        dismissLoadingDelayed();
                        // Both refresh completions run whatever triggered the load, so a pull-down
                        // spinner always stops.
                        listView.onPullDownRefreshComplete();
                        listView.onPullUpRefreshComplete();
                    }
                });
    }

    /**
     * Runs trigger only after the user confirms. A null trigger makes confirming do nothing.
     */
    private void confirmThen(String confirmMsg, final Callbacks.Trigger trigger) {
        // The title and both button labels come from string resources. Only the message varies per
        // call, and it is rendered as HTML.
        new ConfirmDialog(
                this,
                new ConfirmDialog.ConfirmListener() {

                    @Override
                    public void onPositive() {
                        if (trigger != null) {
                            trigger.handler();
                        }
                    }

                    @Override
                    public void onNegative() {
                    }

                }).setTitleText(getString(R.string.flup_opt_confirm_title))
                .setMessageHtml(confirmMsg)
                .setPositiveHtml(getString(R.string.flup_opt_confirm_opt))
                .setNegativeHtml(getString(R.string.flup_opt_confirm_cancle))
                .show();
    }

    /**
     * The message is rendered as HTML and the button listener is empty, so the dialog only
     * informs.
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

    @Override
    public void onCopy(int position, final EducationItem2 item) {
        if (item != null) {
            // The dialog picks the destination category. A null selection does nothing, and no
            // request is sent.
            new EduGroupDialog(this, new EduGroupDialog.GroupSelectListener() {
                @Override
                public void onSelect(EducationCategory category) {
                    if (category != null) {
                        showProgress(getStringRes(R.string.flup_mgmt_copy_ing));
                        // Asks the server to copy the item into the chosen category. For example,
                        // copying item 42 into category 7 and getting 108 back opens the editor
                        // with EDU_CMSID 108.
                        HttpApi.CmsApi.getCopiedNewCmsId(Integer.valueOf(item.getId()), category.getCategoryId(), new UploadCallback<String>() {
                            @Override
                            public void onSuccess(String result) {


                                Boolean success = Boolean.valueOf(ResponseParser.isSucceed(result));
                                if (success) {
                                    Integer cmsId = Integer.valueOf(ResponseParser.parseData(result));
                                    // A non-positive id counts as no copy: nothing is marked, no
                                    // editor opens and no error is shown.
                                    if (cmsId > 0) {
                                        // needsReload makes onResume reload when the user returns
                                        // from the editor, since the copy may land in the category
                                        // shown here. changed tells the caller that content
                                        // changed.
                                        needsReload = true;
                                        changed = true;
                                        Intent intent = new Intent(MgmtEduListActivity.this, MgmtModifyEducationActivity.class);
                                        putIntExtra(intent, "EDU_CMSID", cmsId);
                                        startActivity(intent);
                                    }
                                } else {
                                    // A reply flagged as failed shows a fixed copy-failed message
                                    // rather than the server's text. A transport error shows the
                                    // same text as a toast instead.
                                    showError(getStringRes(R.string.flup_mgmt_copy_failed));
                                }
                            }

                            @Override
                            public void onError(String ex) {
                                showToast(getStringRes(R.string.flup_mgmt_copy_failed));
                            }

                            @Override
                            public void onFinished() {
                                dismissLoadingDelayed();
                            }
                        });
                    }
                }
            }).show();
        }
    }

    @Override
    public void onDelete(int position, final EducationItem2 item) {

        if (item != null) {

            // The confirm text is built from a formatted string resource holding the item's title.
            // The delete request runs only after the user confirms.
            confirmThen(getStringFormatted(R.string.flup_opt_confirm_deleteplan, item.getText()),
                    new Callbacks.Trigger() {
                        @Override
                        public void handler() {

                            showProgress(getStringRes(R.string.flup_mgmt_delete_ing));

                            HttpApi.CmsApi.deleteCmsContentInfo(Integer.valueOf(item.getId()), new UploadCallback<String>() {
                                @Override
                                public void onSuccess(String result) {

                                    Boolean success = Boolean.valueOf(ResponseParser.isSucceed(result));
                                    if (success) {
                                        changed = true;
                                        // The whole category is refetched rather than the row
                                        // being removed locally, so the list matches the server.
                                        // loadItems shows its own progress again.
                                        loadItems();
                                    } else {
                                        showError(ResponseParser.parseMsg(result));
                                    }
                                }

                                @Override
                                public void onError(String ex) {
                                    showError(getStringRes(R.string.flup_mgmt_delete_failed));
                                }

                                @Override
                                public void onFinished() {
                                    dismissLoadingDelayed();
                                }
                            });
                        }
                    });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // needsReload starts false, so the first onResume after initViews does not start a second
        // load on top of the one already running.
        if (needsReload) {
            loadItems();
        }
    }

    @Override
    public void close() {

        // RESULT_OK goes back only after a successful copy or delete. MgmtEducationActivity
        // started this screen with requestList and reloads its tree on that result.
        if (changed) {
            setResult(RESULT_OK, new Intent());
        }

        super.close();
    }
}
