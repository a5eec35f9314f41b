/*
 * Main questionnaire management screen: an expandable list of modules, each with its
 * questionnaires, under a search header. loadModules fetches the module tree, copies it into the
 * parallel moduleList and moduleChildren, and rebuilds the adapter, which reopens the last open
 * group. Clicks are routed by position: the first two groups open children in the editor, the next
 * two open them read-only, and a module that is not loaded opens the department library. The
 * editor, the library, search and the type picker are all started with one request code, and any
 * RESULT_OK coming back triggers loadModules; copies and status changes also end in a reload.
 */
package com.dratarex.app.flup.questionnaire;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.components.SearchBar;
import com.dratarex.app.components.SpinnerPopup;
import com.dratarex.app.followup.questionnaire.QuestionnaireManageAdapter;
import com.dratarex.app.flup.model.Questionnaire;
import com.dratarex.app.model.entity.flup.FlupStatus;
import com.dratarex.app.modules.wv2.WebViewActivity;
import com.dratarex.app.util.Callbacks;
import com.dratarex.app.util.ListStyles;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.dialog.AlertDialog2;
import com.dratarex.components.dialog.ConfirmDialog;
import com.dratarex.components.refreshview.RefreshBase;
import com.dratarex.components.refreshview.RefreshExpandableListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.CustomTitleView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 随访问卷
 */
@ContentView(R.layout.activity_mgmt_questionnaire)
@CustomTitleView(R.layout.layout_captionview_questionnaire)
public class MgmtQuestionnaireActivity extends BaseActivity implements QuestionnaireManageAdapter.QuestionnaireManageListener {

    @ViewInject(R.id.listview_questionnaire)
    private RefreshExpandableListView listView;

    @ViewInject(R.id.tv_caption)
    private TextView captionView;

    @ViewInject(R.id.ll_ques_type)
    private LinearLayout typeContainer;

    private ExpandableListView expandableListView;

    /**
     * Replaced with a new anonymous subclass on every successful load.
     */
    private QuestionnaireManageAdapter adapter;

    /**
     * Top-level modules; moduleChildren holds, at the same index, each module's child list as
     * returned by getChildren, so the two are refilled together.
     */
    private List<Questionnaire> moduleList = new ArrayList<Questionnaire>();

    private List<List<Questionnaire>> moduleChildren = new ArrayList<List<Questionnaire>>();

    private SearchBar searchHeader;

    /**
     * Open group index, -1 before the first load; bindAdapter resets it to 0 when it no longer
     * fits the list.
     */
    private int expandedGroup = -1;

    /**
     * Set when a copy opens the editor; onResume then reloads once and clears it, whether or not
     * the editor returned RESULT_OK.
     */
    private boolean needsReload;

    /**
     * Shared by edit, create, search and the library (more), so any of them returning RESULT_OK triggers a reload.
     */
    private final int requestCode = 0x221;

    private void bindAdapter() {

        adapter = new QuestionnaireManageAdapter(this, moduleList, moduleChildren) {
            // The adapter asks this per status code; only codes 0 and 1 return true, and every
            // other code is refused.
            @Override
            public boolean canOptStatus(int statusCode) {

                switch (statusCode) {
                    case 0:
                        return true;
                    case 1:
                        return true;
                }

                return false;
            }
        };

        adapter.setMgmtQuestionnaireExpandListener(this);

        // Keeps a single group open: expanding one collapses the recorded group if it is still a
        // valid, different index, then records the new index.
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                if (expandedGroup >= 0 && expandedGroup < moduleList.size() && expandedGroup != groupPosition) {
                    if (expandedGroup != groupPosition) {
                        expandableListView.collapseGroup(expandedGroup);
                    }
                }
                expandedGroup = groupPosition;
            }
        });

        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                Questionnaire group = moduleList.get(groupPosition);
                // A loaded module expands in place, because returning false lets the list handle
                // the click. Otherwise the click is consumed and the module's name is passed as
                // the caption to the department library, which is started for a result so that a
                // copy made there reloads this list.
                if (group.isLoaded()) {
                    return false;
                }
                Intent intent = new Intent(MgmtQuestionnaireActivity.this, MgmtMoreQuestionnaireActivity.class);
                putCaptionExtra(intent, group.getName());
                startActivityForResult(intent, requestCode);
                return true;
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Questionnaire subject = moduleChildren.get(groupPosition).get(childPosition);
                if (subject != null) {
                    // Children of groups 0 and 1 go to the editor with their id and type, for a
                    // result; children of groups 2 and 3 only open their URL in the web view; any
                    // other group index does nothing here.
                    if (groupPosition == 0 || groupPosition == 1) {
                        Intent intent = new Intent(MgmtQuestionnaireActivity.this, MgmtModifyQuestionnaireActivity.class);
                        putIntExtra(intent, "QUESTIONNAIRE_ID", subject.getId());
                        putIntExtra(intent, "QUESTIONNAIRE_TYPE", Integer.valueOf(subject.getType()));
                        startActivityForResult(intent, requestCode);
                    }
                    if (groupPosition == 2 || groupPosition == 3) {
                        Intent intent = new Intent(MgmtQuestionnaireActivity.this, WebViewActivity.class);
                        putIntExtra(intent, "WEBVIEW_LOAD_TYPE", 0);
                        putStringExtra(intent, "WEBVIEW_LOAD_URL", subject.getUrl());
                        startActivity(intent);
                    }
                }
                return false;
            }
        });

        expandableListView.setAdapter(adapter);

        // Example: after a reload with 4 modules and expandedGroup 2, group 2 is expanded again;
        // if only 2 modules came back, the index is reset to 0 first. Expanding goes through the
        // expand listener above, which updates expandedGroup.
        if (moduleList.size() > 0) {
            if (expandedGroup < 0 || expandedGroup >= moduleList.size()) {
                expandedGroup = 0;
            }
            expandableListView.expandGroup(expandedGroup);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void initViews() {
        captionView.setText(getStringRes(R.string.flup_questionnaire));
        searchHeader = new SearchBar(this, getStringRes(R.string.flup_search_questionnaire));
        searchHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MgmtQuestionnaireActivity.this, MgmtQuestionnaireSearchActivity.class);
                // Search comes back under the shared request code, so any RESULT_OK from the
                // search screen reloads this list.
                startActivityForResult(intent, requestCode);
            }
        });
        expandableListView = listView.getRefreshableView();
        // The search bar is a list header, added once here, before bindAdapter ever calls
        // setAdapter.
        expandableListView.addHeaderView(searchHeader);
        ListStyles.styleExpandableListView(expandableListView);
        listView.setOnRefreshListener(new RefreshBase.RefreshListener<ExpandableListView>() {
            @Override
            public void onPullDownToRefresh(RefreshBase<ExpandableListView> refreshView) {
                loadModules();
            }

            @Override
            public void onPullUpToRefresh(RefreshBase<ExpandableListView> refreshView) {
            }
        });
        listView.setScrollLoadEnabled(false);
        loadModules();
    }

    private void loadModules() {
        showProgress(getStringRes(R.string.flup_loading));
        HttpApi.CmsApi.getSubjectModuleTree(new UploadCallback<String>() {
            @Override
            public void onError(final String msg) {
                // Load errors show the callback's message in an alert, run through runAfterDelay
                // like the other alerts on this screen.
                runAfterDelay(new Callbacks.Trigger() {
                    @Override
                    public void handler() {
                        showAlert(msg);
                    }
                });
            }

            @Override
            public void onFinished() {
                // Clears the loading dialog and ends both refresh indicators, whether or not new
                // data was applied.
                dismissLoadingDelayed();
                listView.onPullDownRefreshComplete();
                listView.onPullUpRefreshComplete();
            }

            @Override
            public void onSuccess(String response) {
                List<Questionnaire> groups = ResponseParser.parseQuestionnaires(response);
                // An empty module tree keeps the current list; otherwise both lists are replaced
                // and the adapter is rebuilt from them.
                if (groups.size() > 0) {
                    moduleList.clear();
                    moduleList.addAll(groups);
                    moduleChildren.clear();
                    for (Questionnaire group : groups) {
                        moduleChildren.add(group.getChildren());
                    }
                    bindAdapter();
                }
            }
        });
    }

    /**
     * Copies the array into a new list; a null or empty array gives an empty list.
     */
    private List<String> toStringList(final String[] array) {
        List<String> result = new ArrayList<String>();
        if (array != null && array.length > 0) {
            for (String item : array) {
                result.add(item);
            }
        }
        return result;
    }

    private void showConfirmDialog(String content, final Callbacks.Trigger trigger) {
        // Cancelling does nothing; confirming runs the trigger, if one was given.
        new ConfirmDialog(this, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onNegative() {
            }

            @Override
            public void onPositive() {
                if (trigger != null) {
                    trigger.handler();
                }
            }
        }).setTitleText(getString(R.string.flup_opt_confirm_title))
                .setMessageHtml(content)
                .setPositiveHtml(getString(R.string.flup_opt_confirm_opt))
                .setNegativeHtml(getString(R.string.flup_opt_confirm_cancle))
                .show();
    }

    @Event(value = R.id.ll_ques_type, type = View.OnClickListener.class)
    private void add(View view) {
        // The picked position in this string array is sent as QUESTIONNAIRE_TYPE with no
        // QUESTIONNAIRE_ID extra, for a new questionnaire of that type.
        List<String> types = toStringList(getResources().getStringArray(R.array.array_flup_quet_type));
        SpinnerPopup popup = new SpinnerPopup(this);
        popup.setItemClickListener(new SpinnerPopup.OnSpinnerItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(MgmtQuestionnaireActivity.this, MgmtModifyQuestionnaireActivity.class);
                putIntExtra(intent, "QUESTIONNAIRE_TYPE", position);
                startActivityForResult(intent, requestCode);
            }
        });
        popup.setItems(types);
        popup.showDropDown(typeContainer);
    }

    /**
     * Error dialog whose only button has an empty handler; the content is set as HTML, so server
     * messages passed here are shown through that path.
     */
    private void showAlert(String content) {
        new AlertDialog2(this, new AlertDialog2.PositiveListener() {
            @Override
            public void onPositive() {
            }
        }).setTitleText(getString(R.string.flup_alert_error_caption))
                .setMessageHtml(content)
                .setPositiveText(getString(R.string.known))
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Compared with this.requestCode because the parameter of the same name hides the field; a
        // child screen that does not return RESULT_OK leaves the list as it is.
        if (resultCode == RESULT_OK && requestCode == this.requestCode) {
            //更新数据
            loadModules();
        }
    }

    @Override
    public void onStatusChanged(int groupPosition, int childPosition, final Questionnaire subject) {
        if (subject != null) {
            // The label names the action to take, the opposite of the current state: an enabled
            // questionnaire offers disable and a disabled one offers enable. The same word fills
            // the confirm, progress and failure messages.
            final String statusText = getStringRes(subject.isEnable() ? R.string.flup_mgmt_status_disable : R.string.flup_mgmt_status_enable);
            showConfirmDialog(getStringFormatted(R.string.flup_ques_opt_status, statusText), new Callbacks.Trigger() {
                @Override
                public void handler() {
                    showProgress(getStringFormatted(R.string.flup_ques_opt_doing, statusText));
                    // Sends the negated enable flag; on success the whole tree is reloaded rather
                    // than the one row being updated, and a refusal from the server shows the
                    // server's message.
                    HttpApi.CmsApi.setSubjectUseStatus(subject.getId(), !subject.isEnable(), new UploadCallback<String>() {
                        @Override
                        public void onError(String msg) {
                            runAfterDelay(new Callbacks.Trigger() {
                                @Override
                                public void handler() {
                                    showAlert(getStringFormatted(R.string.flup_ques_opt_didfailed, statusText));
                                }
                            });
                        }

                        @Override
                        public void onSuccess(final String response) {
                            runAfterDelay(new Callbacks.Trigger() {
                                @Override
                                public void handler() {
                                    if (ResponseParser.isSucceed(response)) {
                                        loadModules();
                                    } else {
                                        showAlert(ResponseParser.parseMsg(response));
                                    }
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onCopy(int groupPosition, int childPosition, final Questionnaire subject) {
        if (subject != null) {
            showProgress(getStringRes(R.string.flup_mgmt_copy_ing));
            HttpApi.CmsApi.getCopiedNewSubjectId(subject.getId(), new UploadCallback<String>() {
                @Override
                public void onError(String msg) {
                    runAfterDelay(new Callbacks.Trigger() {
                        @Override
                        public void handler() {
                            showAlert(getStringRes(R.string.flup_mgmt_copy_failed));
                        }
                    });
                }

                @Override
                public void onFinished() {
                }

                @Override
                public void onSuccess(final String response) {
                    runAfterDelay(new Callbacks.Trigger() {
                        @Override
                        public void handler() {
                            // Follows the library's copy flow, but here the editor is started for
                            // a result and needsReload is set first, so the list picks up the new
                            // copy on return even if the editor is left without submitting.
                            if (Boolean.valueOf(ResponseParser.isSucceed(response))) {
                                FlupStatus st = ResponseParser.parseFlupStatus(response);
                                if (st != null) {
                                    needsReload = true;
                                    Intent intent = new Intent(MgmtQuestionnaireActivity.this, MgmtModifyQuestionnaireActivity.class);
                                    putIntExtra(intent, "QUESTIONNAIRE_ID", st.getId());
                                    putIntExtra(intent, "QUESTIONNAIRE_TYPE", st.getType());
                                    startActivityForResult(intent, requestCode);
                                }
                            } else {
                                showAlert(ResponseParser.parseMsg(response));
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Read-only preview: the questionnaire's URL in the web view with load type 0, with no result
     * expected.
     */
    @Override
    public void onPreView(int groupPosition, int childPosition, Questionnaire subject) {
        if (subject != null) {
            Intent intent = new Intent(MgmtQuestionnaireActivity.this, WebViewActivity.class);
            putIntExtra(intent, "WEBVIEW_LOAD_TYPE", 0);
            putStringExtra(intent, "WEBVIEW_LOAD_URL", subject.getUrl());
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before loading, so the reload runs once per copy.
        if (needsReload) {
            needsReload = false;
            loadModules();
        }
    }
}
