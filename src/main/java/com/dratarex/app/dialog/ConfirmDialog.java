/*
 * Shows a two-button confirmation dialog with only a message and no title. The two text views act
 * as buttons. Each closes the dialog and then reports onPositive or onNegative to the optional
 * listener. show() centers the window at full screen width before displaying it.
 */
package com.dratarex.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dratarex.app.yunyidoctor.R;

/**
 * 带两个按个的对话框
 * 
 */
public class ConfirmDialog extends Dialog {

    private TextView confirmText;
    private TextView messageText;
    private TextView cancelText;

    public ConfirmDialog(Context context, String message, final ConfirmDialogListener listener) {
        super(context, R.style.cp_dialogNoTitle);
        super.setContentView(R.layout.dialog_no_title_confirm);

        // In dialog_no_title_confirm, tv2 is the confirm action and tv1 is the cancel action.
        confirmText = findViewById(R.id.tv2);
        cancelText = findViewById(R.id.tv1);
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmDialog.this.dismiss();
                if (listener != null) {
                    listener.onPositive();
                }
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmDialog.this.dismiss();
                if (listener != null) {
                    listener.onNegative();
                }
            }
        });

        // The message is fixed at construction; there is no setter to change it afterwards.
        messageText = (TextView) findViewById(io.agora.R.id.message);
        messageText.setText(message);
    }

    @Override
    public void show() {
        Window window = getWindow();
        window.setWindowAnimations(R.style.cp_dialogWindowAnim); // 添加动画
        Display mDisplay = window.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        lp.width = (int) (mDisplay.getWidth() * 1);
        // As in the other dialogs, the height is clamped to 90% of the display width, e.g. 972 on
        // a 1080-wide screen.
        if (lp.height > mDisplay.getWidth() * 0.9) {
            lp.height = (int) (mDisplay.getWidth() * 0.9);
        }
        window.setAttributes(lp);
        super.show();
    }

    public interface ConfirmDialogListener {
        public void onPositive();

        public void onNegative();
    }
}
