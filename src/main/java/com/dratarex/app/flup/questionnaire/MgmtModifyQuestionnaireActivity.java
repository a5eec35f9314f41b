/*
 * Opens the web-based questionnaire editor. It asks the server for the editor page address,
 * appends the questionnaire type and, when positive, its id, and stores the result in this
 * activity's own intent before running the inherited web view setup. A failed request or an empty
 * address instead shows an error toast and closes the screen. When onSubmitFinished is called, the
 * screen closes with RESULT_OK, and the list screen that started it for a result reloads on that.
 */
package com.dratarex.app.flup.questionnaire;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.base.DialogManager;
import com.dratarex.app.modules.wv2.WebViewActivity;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.yunyidoctor.R;

public class MgmtModifyQuestionnaireActivity extends WebViewActivity {

    /**
     * Read from the QUESTIONNAIRE_ID extra; only a value above zero is added as the id parameter,
     * otherwise the editor page gets the type alone.
     */
    private int questionnaireId;

    private int questionnaireType;

    @Override
    public void initViews() {
        questionnaireId = this.getIntExtra("QUESTIONNAIRE_ID");
        questionnaireType = this.getIntExtra("QUESTIONNAIRE_TYPE");
        showProgress(this.getStringRes(R.string.flup_edu_preparing));
        HttpApi.CmsApi.getSubjectEditHtml(new UploadCallback<String>() {
            @Override
            public void onError(String msg) {
                showLoadError();
            }

            @Override
            public void onSuccess(String response) {
                final String[] urls = new String[1];
                urls[0] = ResponseParser.parseData(response);
                if (!TextUtils.isEmpty(urls[0])) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DialogManager.getInstance().dismiss();
                            // Example: an address ending in "?a=1" with type 2 and id 15 becomes
                            // "?a=1&type=2&id=15"; with id 0 it ends at "&type=2".
                            urls[0] = urls[0] + "&type=" + questionnaireType;
                            if (questionnaireId > 0) {
                                urls[0] = urls[0] + "&id=" + questionnaireId;
                            }
                            // The load type and URL go into this activity's own intent before the
                            // inherited initViews and onResume are called, so that setup is
                            // deferred until now and runs with the finished address already in
                            // place.
                            putIntExtra(getIntent(), "WEBVIEW_LOAD_TYPE", 0);
                            putStringExtra(getIntent(), "WEBVIEW_LOAD_URL", urls[0]);
                            Log.e("url", urls[0]);
                            MgmtModifyQuestionnaireActivity.super.initViews();
                            MgmtModifyQuestionnaireActivity.super.onResume();
                        }
                    }, 100);
                } else {
                    showLoadError();
                }
            }
        });
    }

    private void showLoadError() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DialogManager.getInstance().dismiss();
                showToast(getStringRes(R.string.flup_edu_loadurl_error));
                MgmtModifyQuestionnaireActivity.this.close();
            }
        }, 100);
    }

    @Override
    public void onSubmitFinished() {
        MgmtModifyQuestionnaireActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                MgmtModifyQuestionnaireActivity.this.close();
            }
        });
    }
}
