/*
 * Sends free-text feedback from the content field and closes the screen once the server reports
 * success.
 */
package com.dratarex.app.modules.personal;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.model.AppMessage;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_personal_feedback)
public class FeedbackActivity extends BaseActivity {

    @ViewInject(R.id.tv_caption)
    private TextView captionView;
    @ViewInject(R.id.tv_content)
    private EditText contentEdit;
    @ViewInject(R.id.btn_submit)
    private Button submitButton;

    @Event(R.id.btn_submit)
    private void submit(View v) {
        // Trimmed so input of only spaces counts as empty and is rejected before any request.
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showToast("请输入反馈内容");
            return;
        }
        hideSoftInput(contentEdit);
        // The button stays disabled while the request is in flight to block duplicate submissions,
        // and both callbacks re-enable it.
        submitButton.setEnabled(false);

        AppMessage appMessage = new AppMessage();
        // App type 1 is the only field set besides the content.
        appMessage.setAppType(1);

        appMessage.setContent(content);
        HttpApi.submitFeedback(appMessage, new UploadCallback<String>() {
            @Override
            public void onSuccess(String result) {
                submitButton.setEnabled(true);

                // Boolean.valueOf yields true only for the text "true", ignoring case; any other
                // data, including null, counts as failure.
                boolean success = Boolean.valueOf(ResponseParser.parseData(result));
                showToast(success ? "反馈成功，感谢你的支持！" : "反馈失败");
                if (success) {
                    // Only a successful submission closes the screen; on failure the typed text
                    // stays for another try.
                    FeedbackActivity.this.close();
                }
            }

            @Override
            public void onError(String result) {
                submitButton.setEnabled(true);
                showToast("反馈失败");
            }

        });
    }

    @Override
    public void initViews() {
        captionView.setText(getResources().getString(R.string.t_feedback));
    }
}
