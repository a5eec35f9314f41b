/*
 * Searches questionnaires by title and lets the user preview, edit or copy each result. The search
 * button and the post-edit refresh both go through searchQuestionnaires, which empties the
 * questionnaires list and refills it from the server response. Row clicks and the adapter's copy
 * and preview callbacks lead either to a web preview or to the editor. The editor is started for a
 * result with one request code, so a RESULT_OK return reruns the search. A successful copy sets
 * hasCopied, which close turns into RESULT_OK for the screen that opened this one.
 */
package com.dratarex.app.flup.questionnaire;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratarex.app.followup.questionnaire.QuestionnaireAdapter;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.flup.model.Questionnaire;
import com.dratarex.app.model.entity.flup.FlupStatus;
import com.dratarex.app.modules.wv2.WebViewActivity;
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
public class MgmtQuestionnaireSearchActivity extends BaseActivity implements QuestionnaireAdapter.OnItemActionListener {

    /**
     * One request code serves the editor opened on an existing item and the editor opened on a
     * fresh copy, so onActivityResult cannot tell them apart and refreshes in either case.
     */
    private final int requestCode=0x233;

    /**
     * Set once a copy succeeds and never reset while this screen lives; only close reads it.
     */
    private boolean hasCopied;

    @ViewInject(R.id.tv_search)
    private EditText searchInput;

    @ViewInject(R.id.btn_search)
    private LinearLayout searchButton;

    @ViewInject(R.id.listview_search_result)
    private NeverScrollListView resultListView;

    @ViewInject(R.id.tv_caption)
    private TextView captionView;

    private List<Questionnaire> questionnaires = new ArrayList<>();

    private QuestionnaireAdapter adapter;

    @Override
    public void close() {
        // RESULT_OK goes to the opener only when hasCopied is true; otherwise no result is set
        // here.
        if (hasCopied) setResult(RESULT_OK, new Intent());
        super.close();
    }

    @Override
    public void initViews() {
        captionView.setText(getStringRes(R.string.flup_search_questionnaire));
        // The adapter gets the questionnaires list and this activity as listener, which routes its
        // copy and preview actions to onCopy and onPreView.
        adapter = new QuestionnaireAdapter(this, questionnaires);
        adapter.setListener(this);
        resultListView.setAdapter(adapter);
        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                hideKeyboard();
                Questionnaire questionnaire = (Questionnaire) resultListView.getItemAtPosition(position);
                if (questionnaire != null) {
                    // Editable questionnaires open in the editor, the rest only in the web
                    // preview.
                    if (questionnaire.isCanEdit()) {
                        openEditor(questionnaire);
                    } else {
                        previewQuestionnaire(questionnaire);
                    }
                }
            }
        });
    }

    private void previewQuestionnaire(Questionnaire questionnaire) {
        if (questionnaire != null) {
            Intent intent = new Intent(this, WebViewActivity.class);
            // The preview is a WebViewActivity given load type 0 and the questionnaire's URL as
            // extras.
            putIntExtra(intent, "WEBVIEW_LOAD_TYPE", 0);
            putStringExtra(intent, "WEBVIEW_LOAD_URL", questionnaire.getUrl());
            startActivity(intent);
        }
    }

    private void openEditor(Questionnaire questionnaire) {
        if (questionnaire != null) {
            Intent intent = new Intent(this, MgmtModifyQuestionnaireActivity.class);
            putIntExtra(intent, "QUESTIONNAIRE_ID", questionnaire.getId());
            putIntExtra(intent, "QUESTIONNAIRE_TYPE", Integer.valueOf(questionnaire.getType()));
            // Started for a result so that a RESULT_OK from the editor refreshes the results in
            // onActivityResult.
            startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onCopy(int position, Questionnaire item) {
        hideKeyboard();
        if (item != null) {
            showProgress(getStringRes(R.string.flup_mgmt_copy_ing));
            // The server copies the item by its id, and a successful response is parsed for the id
            // and type the editor is then opened with.
            HttpApi.CmsApi.getCopiedNewSubjectId(item.getId(), new UploadCallback<String>() {
                @Override
                public void onError(String ex) {
                    // Transport errors show a fixed copy-failed message, not the error text.
                    runAfterDelay(new Callbacks.Trigger() {
                        @Override
                        public void handler() {
                            showError(getStringRes(R.string.flup_mgmt_copy_failed));
                        }
                    });
                }

                @Override
                public void onFinished() { }

                @Override
                public void onSuccess(final String res) {
                    runAfterDelay(new Callbacks.Trigger() {
                        @Override
                        public void handler() {
                            // A response can arrive yet report failure, and then its own message
                            // is shown; a success with no parsable status does nothing.
                            if (ResponseParser.isSucceed(res)){
                                FlupStatus status = ResponseParser.parseFlupStatus(res);
                                if (status != null) {
                                    // Set before the editor opens, so close reports RESULT_OK even
                                    // if the copy is never edited.
                                    hasCopied = true;
                                    Intent intent = new Intent(MgmtQuestionnaireSearchActivity.this, MgmtModifyQuestionnaireActivity.class);
                                    putIntExtra(intent, "QUESTIONNAIRE_ID", status.getId());
                                    putIntExtra(intent, "QUESTIONNAIRE_TYPE", status.getType());
                                    startActivityForResult(intent, requestCode);
                                }
                            } else{
                                showError(ResponseParser.parseMsg(res));
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onPreView(int position, Questionnaire item) {
        hideKeyboard();
        previewQuestionnaire(item);
    }

    /**
     * The old results are cleared before the request so they never mix with new ones. The button
     * stays disabled until onFinished, so searches cannot overlap. onError shows the error
     * message, so a failed search is not mistaken for an empty result.
     */
    private void searchQuestionnaires(String keyword) {
        showProgress(getStringRes(R.string.flup_searching));
        searchButton.setEnabled(false);
        questionnaires.clear();
        adapter.notifyDataSetChanged();
        HttpApi.CmsApi.getSubjectListByTitle(keyword, new UploadCallback<String>() {
            @Override
            public void onError(final String ex) {
                runAfterDelay(new Callbacks.Trigger() {
                    @Override
                    public void handler() {
                        showError(ex);
                    }
                });
            }

            @Override
            public void onFinished() {
                runAfterDelay(new Callbacks.Trigger() {
                    @Override
                    public void handler() {
                        searchButton.setEnabled(true);
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onSuccess(String res) {
                // Results are appended to the list given to the adapter, and the view is refreshed
                // when onFinished calls notifyDataSetChanged; a null parse result adds nothing and
                // leaves the list empty.
                List<Questionnaire> results = ResponseParser.parseQuestionnaires(res);
                if (results != null) {
                    questionnaires.addAll(results);
                }
            }
        });
    }

    private void showError(String message) {
        // The positive listener is empty, so the button has no action of its own beyond what
        // AlertDialog2 does.
        final AlertDialog2 dlg = new AlertDialog2(this, new AlertDialog2.PositiveListener() {
            @Override
            public void onPositive() {

            }
        });
        dlg.setTitleText(getString(R.string.flup_alert_error_caption))
                .setMessageHtml(message)
                .setPositiveText(getString(R.string.known))
                .show();
    }

    @Event(R.id.btn_search)
    private void search(View v) {
        hideKeyboard();
        searchQuestionnaires(searchInput.getText().toString().trim());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK){
            // The parameter requestCode shadows the field, hence this.requestCode; a result other
            // than RESULT_OK, such as a cancelled edit, leaves the list as it is.
            if (requestCode == this.requestCode) {
                questionnaires.clear();
                adapter.notifyDataSetChanged();
                // Reruns the search with whatever the input holds now, which may differ from the
                // keyword of the last search.
                searchQuestionnaires(searchInput.getText().toString().trim());
            }
        }
    }
}
