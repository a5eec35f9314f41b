/*
 * Shows a centered two-button dialog with a title and a message and reports which button was
 * tapped through ChoiceDialogListener. The constructor inflates the layout and wires both buttons.
 * Each button closes the dialog before calling the listener. The chainable setters change the
 * texts after construction, and show() sets the window animation and size just before display.
 */
package com.dratarex.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dratarex.app.yunyidoctor.R;

public class ChoiceDialog extends Dialog {

    private Button positiveButton,negativeButton;
    private TextView titleText,messageText;

    /**
     * Delegates with an empty title and message, so the caller is expected to fill them later
     * through setTitleText and setMessageText.
     */
    public ChoiceDialog(Context context, final ChoiceDialogListener listener) {
        this(context, "", "",listener);

    }

    public ChoiceDialog(Context context, String title, String message, final ChoiceDialogListener listener) {
        super(context, R.style.dialogNoTitle);
        super.setContentView(R.layout.dialog_permissiondialog);

        positiveButton = (Button) findViewById(R.id.button1);
        negativeButton = (Button) findViewById(R.id.button2);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so a listener that opens
                // another dialog or finishes the activity does so with this one already closed; a
                // null listener just closes the dialog.
                ChoiceDialog.this.dismiss();
                if (listener != null) {
                    listener.onPositive();
                }

            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChoiceDialog.this.dismiss();

                if (listener != null) {
                    listener.onNegative();
                }
            }
        });


        // Both views must exist in the inflated layout; if findViewById returns null, the setText
        // calls below throw during construction.
        titleText = (TextView) findViewById(io.agora.R.id.alertTitle);
        messageText = (TextView) findViewById(io.agora.R.id.message);

        titleText.setText(title);
        messageText.setText(message);
    }

    /**
     * Each setter null-checks its view and returns this, so calls can be chained, e.g. new
     * ChoiceDialog(ctx, l).setTitleText(a).setPositiveText(b).show().
     */
    public ChoiceDialog setPositiveText(String text){
        if(positiveButton != null){
            positiveButton.setText(text);
        }
        return this;
    }
    /**
     * Wraps Dialog.setCancelable only so it can take part in the setter chain.
     */
    public ChoiceDialog setCancelableOption(boolean cancelable){
        setCancelable(cancelable);
        return this;
    }
    public ChoiceDialog setNegativeText(String text){
        if(negativeButton != null){
            negativeButton.setText(text);
        }
        return this;
    }

    public ChoiceDialog setTitleText(String text){
        if(titleText != null){
            titleText.setText(text);
        }
        return this;
    }
    public ChoiceDialog setMessageText(String text){
        if(messageText != null){
            messageText.setText(text);
        }
        return this;
    }

    @Override
    public void show() {
        Window window = getWindow();
        window.setWindowAnimations(R.style.dialogWindowAnim); // 添加动画
        Display mDisplay = window.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // The width is stretched to the full display width, e.g. 1080 pixels on a 1080-pixel-wide
        // screen.
        lp.width = (int) (mDisplay.getWidth() * 1);
        // The height is capped against the screen width, not the height: on a 1080-wide screen any
        // height above 972 becomes 972.
        if (lp.height > mDisplay.getWidth() * 0.9) {
            lp.height = (int) (mDisplay.getWidth() * 0.9);
        }
        window.setAttributes(lp);
        super.show();
    }

    public interface ChoiceDialogListener {
        public void onPositive();

        public void onNegative();
    }
}
