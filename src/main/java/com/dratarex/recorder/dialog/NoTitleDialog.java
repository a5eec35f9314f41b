/*
 * A centered, title-less alert dialog with a message and a single confirm button. Tapping the
 * button dismisses the dialog and then calls the optional PositiveListener. The two setters render
 * HTML and return the dialog so calls can be chained. show() sets the window's animation, gravity
 * and size before displaying it.
 */
package com.dratarex.recorder.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dratarex.recorder.AppResources;

public class NoTitleDialog extends Dialog {

    private TextView confirmButton;
    private TextView messageView;

    public NoTitleDialog(Context context, PositiveListener listener) {
        // Delegates with an empty message, which can be filled in later through setMessage.
        this(context, "", listener);
    }

    /**
     * The message given here is set as plain text, unlike setMessage, which parses HTML.
     */
    public NoTitleDialog(Context context, String message, final PositiveListener listener) {
        super(context, AppResources.StyleRes.ar_dialogNoTitle);

        super.setContentView(AppResources.LayoutRes.rc_dialog_no_title_alert);

        confirmButton = (TextView) findViewById(AppResources.IdRes.tv);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissal comes before the callback, so the listener runs while the dialog is
                // already closing; with a null listener the tap only closes it.
                NoTitleDialog.this.dismiss();
                if (listener != null) {
                    listener.onPositive();
                }
            }
        });

        messageView = (TextView) findViewById(AppResources.IdRes.message);
        messageView.setText(message);

    }

    /**
     * Markup in the text is rendered through Html.fromHtml.
     */
    public NoTitleDialog setButtonText(String text){
        if(confirmButton != null){
            confirmButton.setText(Html.fromHtml(text));
        }
        return this;
    }

    public NoTitleDialog setMessage(String message){
        if(messageView != null){
            messageView.setText(Html.fromHtml(message));
        }
        return this;
    }



    @Override
    public void show() {
        Window window = getWindow();
        window.setWindowAnimations(AppResources.StyleRes.ar_dialogWindowAnim);

        Display display = window.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams windowParams = window.getAttributes();

        window.setGravity(Gravity.CENTER);
        // The width is set to the full display width.
        windowParams.width = (int) (display.getWidth() * 1);
        // The height is capped at 90% of the display width, so on a 1080-pixel-wide display
        // anything above 972 becomes 972. WRAP_CONTENT and MATCH_PARENT are negative constants, so
        // they are never capped.
        if (windowParams.height > display.getWidth() * 0.9) {
            windowParams.height = (int) (display.getWidth() * 0.9);
        }
        window.setAttributes(windowParams);

        // Attributes are applied before super.show(), so the dialog's first appearance already
        // uses them.
        super.show();
    }

    public interface PositiveListener {
        void onPositive();
    }
}
