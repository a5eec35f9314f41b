/*
 * Shows the questionnaire library as an expandable list with one group per department, where the
 * user can preview a questionnaire or copy it into an editable one. Departments are fetched first,
 * and each gets an empty child list at the same index. A group's questionnaires arrive only when
 * the adapter asks to sync that group, and the group is then expanded. The header toggle and the
 * expand listener together keep a single group open, tracked in expandedGroup. A successful copy
 * opens the editor for the new questionnaire and sets hasCopied, so closing this screen returns
 * RESULT_OK and the calling management screen reloads.
 */
package com.dratarex.app.flup.questionnaire;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.components.EducationHeader;
import com.dratarex.app.followup.questionnaire.QuestionnaireExpandAdapter;
import com.dratarex.app.flup.model.Questionnaire;
import com.dratarex.app.flup.model.DepartmentGroup;
import com.dratarex.app.model.entity.flup.FlupStatus;
import com.dratarex.app.modules.wv2.WebViewActivity;
import com.dratarex.app.util.Callbacks;
import com.dratarex.app.util.ListStyles;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.dialog.AlertDialog2;
import com.dratarex.components.refreshview.RefreshBase;
import com.dratarex.components.refreshview.RefreshExpandableListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_mgmt_questionnaire)
public class MgmtMoreQuestionnaireActivity extends BaseActivity {

    @ViewInject(R.id.listview_questionnaire)
    private RefreshExpandableListView listView;

    @ViewInject(R.id.tv_caption)
    private TextView captionView;


    private ExpandableListView expandableListView;

    private QuestionnaireExpandAdapter adapter;

    /**
     * deptList and subjectGroups are parallel: the child list for group i is subjectGroups[i], so
     * both must be rebuilt together, as loadDepartments does.
     */
    private List<DepartmentGroup> deptList = new ArrayList<DepartmentGroup>();

    private List<List<Questionnaire>> subjectGroups = new ArrayList<List<Questionnaire>>();

    /**
     * Index of the open group, or -1 when none; it survives reloads, so the expand listener checks
     * it against the current list size before collapsing it.
     */
    private int expandedGroup = -1;

    /**
     * Set only after a copy succeeds and the editor is launched; close() turns it into RESULT_OK
     * for the caller.
     */
    private boolean hasCopied;

    private void bindAdapter() {

        // A fresh adapter and fresh listeners are installed on every successful department load,
        // pointing at the same two lists that loadDepartments has just refilled.
        adapter = new QuestionnaireExpandAdapter(this, deptList, subjectGroups);
        adapter.setQuestionnaireListener(new QuestionnaireExpandAdapter.QuestionnaireListener() {
            @Override
            public void onGroupHeaderClick(int groupPosition) {
                // Clicking the open group's header collapses it and clears the index; clicking any
                // other header expands it, which goes through the expand listener below and closes
                // the previously open group.
                if (expandedGroup == groupPosition) {
                    expandableListView.collapseGroup(groupPosition);
                    expandedGroup = -1;
                } else {
                    expandableListView.expandGroup(groupPosition);
                }
            }

            // Called when a department header asks to sync; with no department bound, the header's
            // syncing state is cleared at once so it does not stay in that state.
            @Override
            public void onSyncData(EducationHeader view, int groupPosition, DepartmentGroup current) {
                if (current != null) {
                    loadSubjectsByDept(current.getDeptId(), groupPosition, view);
                } else {
                    view.setSyncing(false);
                }
            }

            @Override
            public void onCopy(int groupPosition, int chlidPosition, Questionnaire subject) {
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
                                    // Only a success response that carries a parseable status
                                    // opens the editor, with the new copy's id and type taken from
                                    // that status; a failed response shows the server's message,
                                    // and a success without a status does nothing.
                                    if (Boolean.valueOf(ResponseParser.isSucceed(response))) {
                                        FlupStatus st = ResponseParser.parseFlupStatus(response);
                                        if (st != null) {
                                            hasCopied = true;
                                            Intent intent = new Intent(MgmtMoreQuestionnaireActivity.this, MgmtModifyQuestionnaireActivity.class);
                                            putIntExtra(intent, "QUESTIONNAIRE_ID", st.getId());
                                            putIntExtra(intent, "QUESTIONNAIRE_TYPE", st.getType());
                                            // Started without a result, so hasCopied alone decides
                                            // what close() reports back.
                                            startActivity(intent);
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
        });

        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Example: with group 1 open and group 3 expanded, group 1 is collapsed and
                // expandedGroup becomes 3; if a reload left only 2 departments while expandedGroup
                // was 5, nothing is collapsed.
                if (expandedGroup >= 0 && expandedGroup < deptList.size() && expandedGroup != groupPosition) {
                    if (expandedGroup != groupPosition) {
                        expandableListView.collapseGroup(expandedGroup);
                    }
                }
                expandedGroup = groupPosition;
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Opens the questionnaire's own URL in the plain web view for reading; returning
                // false leaves the click unconsumed.
                Questionnaire subject = subjectGroups.get(groupPosition).get(childPosition);
                if (subject != null) {
                    Intent intent = new Intent(MgmtMoreQuestionnaireActivity.this, WebViewActivity.class);
                    putIntExtra(intent, "WEBVIEW_LOAD_TYPE", 0);
                    putStringExtra(intent, "WEBVIEW_LOAD_URL", subject.getUrl());
                    startActivity(intent);
                }
                return false;
            }
        });
        expandableListView.setAdapter(adapter);

        adapter.notifyDataSetChanged();
    }

    @Override
    public void initViews() {
        captionView.setText(getStringExtra("Caption"));
        expandableListView = listView.getRefreshableView();
        ListStyles.styleExpandableListView(expandableListView);
        listView.setOnRefreshListener(new RefreshBase.RefreshListener<ExpandableListView>() {
            @Override
            public void onPullDownToRefresh(RefreshBase<ExpandableListView> refreshView) {
                loadDepartments();
            }

            @Override
            public void onPullUpToRefresh(RefreshBase<ExpandableListView> refreshView) {
            }
        });
        listView.setScrollLoadEnabled(false);
        loadDepartments();
    }

    private void loadDepartments() {
        showProgress(getStringRes(R.string.flup_loading));
        HttpApi.CmsApi.getSubjectKbDeptList(new UploadCallback<String>() {
            @Override
            public void onError(String msg) {
            }

            @Override
            public void onFinished() {
                dismissLoadingDelayed();
                listView.onPullDownRefreshComplete();
                listView.onPullUpRefreshComplete();
            }

            @Override
            public void onSuccess(String response) {
                List<DepartmentGroup> deptGroups = ResponseParser.parseDepartmentGroups(response);
                // A null or empty department list leaves the current groups and children on screen
                // untouched.
                if (deptGroups != null && deptGroups.size() > 0) {
                    deptList.clear();
                    deptList.addAll(deptGroups);
                    subjectGroups.clear();
                    // One empty child list per department keeps the indexes aligned until each
                    // group is synced.
                    for (int i = 0; i <= deptList.size() - 1; i++) {
                        subjectGroups.add(new ArrayList<Questionnaire>());
                    }
                    bindAdapter();
                }
            }
        });
    }

    private void loadSubjectsByDept(int deptId, final int groupPosition, final EducationHeader view) {
        HttpApi.CmsApi.getSubjectListByDeptId(deptId, new UploadCallback<String>() {
            @Override
            public void onError(String msg) {
            }

            @Override
            public void onSuccess(String response) {
                List<Questionnaire> list = ResponseParser.parseQuestionnaires(response);
                // The loaded list replaces the group's slot only when it has entries and the index
                // still exists, which guards against a list that has shrunk since the request
                // began.
                if (list != null && list.size() > 0 && groupPosition < subjectGroups.size()) {
                    subjectGroups.set(groupPosition, list);
                }
            }

            @Override
            public void onFinished() {
                view.setSyncing(false);
                // Expands the group only when it now holds questionnaires; an empty result leaves
                // it collapsed but still clears the header's syncing state.
                if (groupPosition < subjectGroups.size() && subjectGroups.get(groupPosition).size() > 0) {
                    expandableListView.expandGroup(groupPosition);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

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
    public void close() {
        // setResult comes before super.close, so the management screen that started this one for a
        // result sees RESULT_OK and reloads its modules.
        if (hasCopied) {
            // 已复制问卷，需要给上一级页面返回值
            setResult(RESULT_OK, new Intent());
        }
        super.close();
    }
}
