/*
 * Shows a bottom sheet for choosing a gender. bindChoice wires each gender button to a fixed
 * integer code, which is passed to the listener after the dialog closes. Cancel only closes the
 * dialog. show() places the window at the bottom at full display width before displaying it.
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
 * 性别选择：男为0，女为1。
 */
public class GenderDialog extends Dialog {

    public Context context;
    private GenderChoiceListener listener;

    public GenderDialog(Context context, GenderChoiceListener listener) {
        super(context, R.style.dialogNoTitle);
        this.context = context;
        this.listener = listener;
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_gender, null);
        // These two codes are what the listener receives, so any code that stores or compares the
        // result must use the same numbers.
        bindChoice((Button) view.findViewById(R.id.btn_male), 0);
        bindChoice((Button) view.findViewById(R.id.btn_female), 1);
        ((Button) view.findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        super.setContentView(view);
    }

    private void bindChoice(Button button, final int which) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes first, then notifies. When the listener is null, a tap only closes the
                // dialog.
                dismiss();
                if (listener != null) {
                    listener.onChoice(which);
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
        // As in the sibling sheets, gravity and width are set before super.show().
        window.setGravity(Gravity.BOTTOM);
        p.width = d.getWidth();
        window.setAttributes(p);
        super.show();
    }

    public interface GenderChoiceListener {
        void onChoice(int which);
    }
}
