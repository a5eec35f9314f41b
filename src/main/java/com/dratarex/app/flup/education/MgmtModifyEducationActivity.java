/*
 * Opens a server-provided web editor for one education item. initViews reads the item id from the
 * intent and fetches the editor URL. It then writes the final URL into this activity's own intent
 * extras, and only after that runs the inherited WebViewActivity setup. A request error or an
 * empty URL closes the screen with a toast, and onSubmitFinished closes it with RESULT_OK.
 */
package com.dratarex.app.flup.education;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.dratarex.app.base.DialogManager;
import com.dratarex.app.modules.wv2.WebViewActivity;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;

public class MgmtModifyEducationActivity extends WebViewActivity {
    private int cmsId;

    @Override
    public void initViews() {
        cmsId = getIntExtra("EDU_CMSID");
        showProgress(getStringRes(R.string.flup_edu_preparing));
        HttpApi.fetchCmsEditHtmlUrl(new UploadCallback<String>() {
            @Override
            public void onError(String ex) {
                showLoadError();
            }

            @Override
            public void onSuccess(String result) {
                // Held in a one-element array because the Runnable below appends to it, and a
                // captured local must be effectively final.
                final String[] urlHolder = {ResponseParser.parseData(result)};
                if (TextUtils.isEmpty(urlHolder[0])) {
                    showLoadError();
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DialogManager.getInstance().dismiss();
                            // The id is appended as an "&id=" parameter only when it is positive;
                            // for example URL "u" with id 42 becomes "u&id=42". Otherwise the URL
                            // is loaded as returned.
                            if (cmsId > 0) {
                                urlHolder[0] += "&id=" + cmsId;
                            }
                            // The extras are written before the inherited initViews and onResume
                            // are called, so both calls see the final URL.
                            putIntExtra(getIntent(), "WEBVIEW_LOAD_TYPE", 0);
                            putStringExtra(getIntent(), "WEBVIEW_LOAD_URL", urlHolder[0]);
                            MgmtModifyEducationActivity.super.initViews();
                            MgmtModifyEducationActivity.super.onResume();
                        }
                    }, 100);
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
                close();
            }
        }, 100);
    }

    @Override
    public void onSubmitFinished() {
        // Posted to the UI thread, so setting the result and closing happen there whichever thread
        // reports the submit.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                close();
            }
        });
    }
}
