/*
 * Builds a bottom-anchored, full-width menu for one follow-up patient and reports which action
 * button was tapped. The constructor stores the patient and listener, then inflates the layout and
 * registers this object as the click handler for all five buttons. On a click, onClick turns the
 * button id into a choice code, closes the dialog, and then passes the code together with the
 * stored patient to the listener. show() sets the window's animation, gravity and width just
 * before the dialog is displayed.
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

import com.dratarex.app.flup.model.Patient;
import com.dratarex.app.yunyidoctor.R;

/**
 * 随访患者操作菜单：加为好友(1)、患者详情(2)、发送宣教(3)、选择随访计划(4)。
 * 选择先交给监听，再关闭对话框；取消只关闭。
 */
public class ActionDialog extends Dialog implements View.OnClickListener {

    /**
     * Used only by initViews to get a LayoutInflater, so it must be set before initViews runs, as
     * the constructor does.
     */
    public Context context;
    private Patient patient;
    private OnChoiceListener listener;

    public ActionDialog(Context context, Patient patient, OnChoiceListener listener) {
        super(context, R.style.dialogNoTitle);
        this.context = context;
        this.patient = patient;
        this.listener = listener;
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_action, null);
        ((Button) view.findViewById(R.id.btn_action_addfriend)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.btn_action_detail)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.btn_action_education)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.btn_action_plan)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.btn_cancel)).setOnClickListener(this);
        super.setContentView(view);
    }

    @Override
    public void onClick(View v) {
        // Stays 0 for the cancel button because its id matches no branch, and the guard below then
        // skips the listener.
        int choice = 0;
        int id = v.getId();
        if (id == R.id.btn_action_addfriend) {
            choice = 1;
        } else if (id == R.id.btn_action_detail) {
            choice = 2;
        } else if (id == R.id.btn_action_education) {
            choice = 3;
        } else if (id == R.id.btn_action_plan) {
            choice = 4;
        }
        // Runs for every button, cancel included, and before the listener is called, so a listener
        // that opens a page or another dialog does so while this one is already closing.
        dismiss();
        if (choice > 0 && listener != null) {
            listener.onChoice(choice, patient);
        }
    }

    @Override
    public void show() {
        Window window = getWindow();
        window.setWindowAnimations(R.style.baseDialogWindowAnim);
        Display d = window.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();
        // 底部弹出，宽度与屏幕相同
        window.setGravity(Gravity.BOTTOM);
        // Sets the window width to the display width in pixels, for example 1080 on a
        // 1080-pixel-wide screen. setAttributes runs before super.show(), so the dialog appears at
        // full width from its first frame.
        p.width = d.getWidth();
        window.setAttributes(p);
        super.show();
    }

    public interface OnChoiceListener {
        void onChoice(int choice, Patient patient);
    }
}
