/*
 * Shows a bottom sheet with three creation-type buttons and a cancel button. Each type button is
 * wired by bindChoice to a fixed integer code, which is passed to the listener after the dialog
 * closes. Cancel only closes the dialog. show() anchors the window to the bottom at full display
 * width.
 */
package com.dratarex.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.dratarex.app.yunyidoctor.R;

/**
 * 新建讲座的类型：音频(0)、视频(1)、文档(2)。
 */
public class AddChoiceDialog extends Dialog {

    public Context context;
    private AddChoiceListener listener;

    public AddChoiceDialog(Context context, AddChoiceListener listener) {
        super(context, R.style.dialogNoTitle);
        this.context = context;
        this.listener = listener;
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_addchoice, null);
        // The integer code is fixed at wiring time, so a new type needs a new button id, a new
        // bindChoice line and a new code here.
        bindChoice((Button) view.findViewById(R.id.btn_add_audio), 0);
        bindChoice((Button) view.findViewById(R.id.btn_add_video), 1);
        bindChoice((Button) view.findViewById(R.id.btn_add_file), 2);
        ((Button) view.findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        super.setContentView(view);
    }

    /**
     * The final parameter lets each anonymous listener keep its own code. Three calls produce
     * three independent listeners.
     */
    private void bindChoice(Button button, final int choice) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes before notifying. With a null listener a tap only closes the dialog.
                dismiss();
                if (listener != null) {
                    listener.onChoice(choice);
                }
            }
        });
    }

    @Override
    public void show() {
        Window window = getWindow();
        window.setWindowAnimations(R.style.baseDialogWindowAnim);
        Display d = window.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();
        // The gravity and width changes are applied through setAttributes before super.show(), so
        // the dialog opens already at the bottom and at full width.
        window.setGravity(Gravity.BOTTOM);
        p.width = d.getWidth();
        window.setAttributes(p);
        super.show();
    }

    public interface AddChoiceListener {
        void onChoice(int choice);
    }
}
