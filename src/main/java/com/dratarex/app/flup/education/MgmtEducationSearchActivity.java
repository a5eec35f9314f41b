/*
 * Searches education articles by title and lets the user open or copy a result. The search button
 * calls loadSearchResults, which empties the shared items list, disables the button and fills
 * items from the response; the adapter built in initViews reads that same list. Tapping a result
 * opens MgmtModifyEducationActivity for its id. The adapter's copy action goes through a category
 * dialog and a copy request, then opens the editor for the new id. A successful copy makes
 * onResume rerun the search and makes close report RESULT_OK to the caller.
 */
package com.dratarex.app.flup.education;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratarex.app.education.adapter.EducationCourseAdapter;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.dialog.EduGroupDialog;
import com.dratarex.app.flup.model.EducationItem;
import com.dratarex.app.model.flup.category.EducationCategory;
import com.dratarex.app.util.Callbacks;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.NeverScrollListView;
import com.dratarex.components.dialog.AlertDialog2;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_mgmt_commom_search)
public class MgmtEducationSearchActivity extends BaseActivity implements EducationCourseAdapter.CourseCopyListener {

    @ViewInject(R.id.tv_caption)
    private TextView captionView;

    @ViewInject(R.id.tv_search)
    private EditText searchEditText;
    @ViewInject(R.id.btn_search)
    private LinearLayout searchButton;
    @ViewInject(R.id.listview_search_result)
    private NeverScrollListView resultListView;

    private EducationCourseAdapter adapter;
    /**
     * Shared with the adapter created in initViews, so it is changed in place with clear and
     * addAll and never replaced; each change is followed by notifyDataSetChanged.
     */
    private List<EducationItem> items = new ArrayList<>();

    /**
     * Set once any copy succeeds and never reset; close uses it to return RESULT_OK.
     */
    private boolean hasCopied = false;

    /**
     * Runs one title search. The keyword is sent as given, so a blank box sends an empty string
     * too. Old results are cleared first, so a failed search leaves an empty list. The button
     * stays disabled until the delayed task in onFinished enables it again, so the button cannot
     * start a second search while one is running.
     */
    private void loadSearchResults(String keyword) {
        showProgress(getStringRes(R.string.flup_searching));
        searchButton.setEnabled(false);
        items.clear();
        adapter.notifyDataSetChanged();
        HttpApi.CmsApi.getCmsListByTitle(keyword, new UploadCallback<String>() {
            @Override
            public void onError(String ex) {
                // The message is shown in a dialog, and the list stays empty because it was
                // cleared before the request.
                showErrorDialog(ex);
            }

            @Override
            public void onFinished() {
                // The list is redrawn here again, after a delay, for both success and error. Items
                // added in onSuccess are notified to the adapter as soon as they are added.
                runAfterDelay(new Callbacks.Trigger() {
                    @Override
                    public void handler() {
                        searchButton.setEnabled(true);
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onSuccess(String result) {
                // A null parse result adds nothing, which leaves the list empty.
                List<EducationItem> list = ResponseParser.parseEducationItems(result);
                if (list != null) {
                    items.addAll(list);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * The positive listener does nothing, so the dialog only shows the message, which is set as
     * HTML.
     */
    private void showErrorDialog(String msg) {
        new AlertDialog2(MgmtEducationSearchActivity.this, new AlertDialog2.PositiveListener() {
            @Override
            public void onPositive() {
            }
        }).setTitleText(getString(R.string.flup_alert_error_caption))
                .setMessageHtml(msg)
                .setPositiveText(getString(R.string.known))
                .show();
    }

    @Override
    public void initViews() {
        captionView.setText(getStringRes(R.string.flup_search_education));
        adapter = new EducationCourseAdapter(MgmtEducationSearchActivity.this, items, false);
        // Registers this activity as the copy listener, so onCopy receives the adapter's copy
        // actions.
        adapter.setListener(this);
        resultListView.setAdapter(adapter);
        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideKeyboard();
                // The item is read back through the list view at the clicked position; a null item
                // opens nothing.
                EducationItem cmsItem = (EducationItem) resultListView.getItemAtPosition(position);
                if (cmsItem != null) {
                    Intent intent = new Intent(MgmtEducationSearchActivity.this, MgmtModifyEducationActivity.class);
                    putIntExtra(intent, "EDU_CMSID", cmsItem.getCmsId());
                    startActivity(intent);
                }
            }
        });
    }

    @Event(value = R.id.btn_search)
    private void search(View v) {
        hideKeyboard();
        // Whitespace is trimmed, so "  flu " is searched as "flu".
        String keyword = searchEditText.getText().toString().trim();
        loadSearchResults(keyword);
    }

    /**
     * The user picks a target category in EduGroupDialog, the server copies the item into it and
     * returns the new id, and the editor then opens on that copy. Choosing no category (null) does
     * nothing.
     */
    @Override
    public void onCopy(int groupPos, final EducationItem item) {
        hideKeyboard();
        if (item != null) {
            new EduGroupDialog(MgmtEducationSearchActivity.this,
                    new EduGroupDialog.GroupSelectListener() {
                        @Override
                        public void onSelect(EducationCategory category) {
                            if (category != null) {
                                showProgress(getStringRes(R.string.flup_mgmt_copy_ing));
                                HttpApi.CmsApi.getCopiedNewCmsId(item.getCmsId(), category.getCategoryId(),
                                        new UploadCallback<String>() {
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
                                                    // The response data is read as an integer id, and
                                                    // only a positive id counts as a copy; for example 0
                                                    // leaves hasCopied unset and opens nothing.
                                                    Integer newCmsId = Integer.valueOf(ResponseParser.parseData(result));
                                                    if (newCmsId > 0) {
                                                        hasCopied = true;
                                                        // Makes onResume rerun the search when the user
                                                        // returns from the editor, so the list includes the
                                                        // new copy.
                                                        needsRefresh = true;
                                                        Intent intent = new Intent(MgmtEducationSearchActivity.this,
                                                                MgmtModifyEducationActivity.class);
                                                        putIntExtra(intent, "EDU_CMSID", newCmsId);
                                                        startActivity(intent);
                                                    }
                                                } else {
                                                    // Failures reported by the server show the server's
                                                    // own message, while transport errors show a fixed
                                                    // toast.
                                                    showErrorDialog(ResponseParser.parseMsg(result));
                                                }
                                            }
                                        });
                            }
                        }
                    }).show();
        }
    }

    /**
     * Cleared before the reload in onResume, so the search reruns once per successful copy and not
     * on every resume.
     */
    private boolean needsRefresh;

    @Override
    public void onResume() {
        super.onResume();
        if (needsRefresh) {
            needsRefresh = false;
            items.clear();
            adapter.notifyDataSetChanged();
            // Uses whatever text is in the box now, which may differ from the text of the original
            // search.
            String keyword = searchEditText.getText().toString().trim();
            loadSearchResults(keyword);
        }
    }

    @Override
    public void close() {
        // RESULT_OK is set only when a copy succeeded.
        if (hasCopied) {
            setResult(RESULT_OK, new Intent());
        }
        super.close();
    }
}
