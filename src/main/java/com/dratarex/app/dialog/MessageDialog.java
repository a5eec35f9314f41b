/*
 * Shows a centered alert with a message and a single button. Tapping the button closes the dialog
 * and then calls onPositive on the optional listener. setMessageHtml can replace the plain message
 * with formatted HTML before show().
 */
package com.dratarex.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dratarex.app.yunyidoctor.R;

/**
 * 带一个按键的对话框
 * 
 */
public class MessageDialog extends Dialog {

    private TextView confirmButton;
    private TextView messageText;

    /**
     * The message is set as plain text here; setMessageHtml overrides it with parsed HTML.
     */
    public MessageDialog(Context context, String message, final MessageDialogListener listener) {
        super(context, R.style.cp_dialogNoTitle);
        super.setContentView(R.layout.dialog_no_title_alert);
        confirmButton = (TextView) findViewById(R.id.tv);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageDialog.this.dismiss();
                if (listener != null) {
                    listener.onPositive();
                }
            }
        });

        messageText = (TextView) findViewById(io.agora.R.id.message);
        messageText.setText(message);
    }
    /**
     * Returns this for chaining; a null html string would fail inside Html.fromHtml.
     */
    public MessageDialog setMessageHtml(String html){
            if(messageText!=null){
                messageText.setText(Html.fromHtml(html));
            }
        return this;
    }

    @Override
    public void show() {
        Window window = getWindow();
        window.setWindowAnimations(R.style.cp_dialogWindowAnim); // 添加动画
        Display mDisplay = window.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        lp.width = (int) (mDisplay.getWidth() * 1);
        // The height is clamped to 90% of the screen width, e.g. 972 on a 1080-wide screen.
        if (lp.height > mDisplay.getWidth() * 0.9) {
            lp.height = (int) (mDisplay.getWidth() * 0.9);
        }
        window.setAttributes(lp);
        super.show();
    }

    public interface MessageDialogListener {
        public void onPositive();
    }
}
