/*
 * Prompts for a non-negative number and returns it as text. The confirm button validates the
 * trimmed input and keeps the dialog open on empty, negative or unparseable values. Only a valid
 * value closes the dialog and reaches onPositive. Cancel closes and calls onNegative. dismiss()
 * hides the soft keyboard first, and show() centers the window at full screen width.
 */
package com.dratarex.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dratarex.app.yunyidoctor.R;

/**
 * 提示输入数字的Dialog对话框
 * 
 */
public class PromptNumberDialog extends Dialog {

    private TextView titleView;
    private TextView messageView;
    private EditText inputField;

    public PromptNumberDialog(Context context, final PromptNumberDialogListener listener) {
        // Starts with an empty title and input; an empty message leaves the layout's own text in
        // tv_message.
        this(context, "", "", "", listener);
    }

    public PromptNumberDialog(final Context context, String title, String editMessage, String message,
                              final PromptNumberDialogListener listener) {
        super(context, R.style.cp_dialogNoTitle);
        super.setContentView(R.layout.cp_dialog_promptnumberdialog);

        inputField = (EditText) findViewById(R.id.et_message);
        titleView = (TextView) findViewById(io.agora.R.id.alertTitle);
        messageView = (TextView) findViewById(R.id.tv_message);

        findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty trimmed input returns silently, leaving the dialog open with no
                // message.
                String textNumber = inputField.getText().toString().trim();
                if(TextUtils.isEmpty(textNumber)){
                    return ;
                }
                try{
                    // Double.valueOf accepts forms like "12.5" or "1e3". Text like "abc" throws
                    // and lands in the catch below, which clears the field.
                    double number = Double.valueOf(textNumber);
                    // Negative values such as "-3" show a toast and keep the dialog open with the
                    // input unchanged.
                    if(number<0 ){
                        Toast.makeText(context,"不能小于零",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    PromptNumberDialog.this.dismiss();
                    if (listener != null) {
                        // The listener receives the trimmed string as typed, e.g. "12.5" for "
                        // 12.5 ", not the parsed double.
                        listener.onPositive(textNumber);
                    }
                }catch(Exception e){
                    inputField.setText("");
                    Toast.makeText(context,"请重新输入",Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }
        });
        findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PromptNumberDialog.this.dismiss();

                if (listener != null) {
                    listener.onNegative();
                }
            }
        });

        titleView.setText(title);
        inputField.setText(editMessage);
        // The message view keeps its layout text unless a non-empty message is given.
        if (message != null && !TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
    }

    /**
     * 隐藏软件输入法
     */
    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the focused view is an EditText that still has a window
        // token.
        if (inputManager.isActive()) {
            View localView = getCurrentFocus();
            if (localView != null && localView instanceof EditText) {
                IBinder windowToken = localView.getWindowToken();
                if (windowToken != null) {
                    inputManager.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }

    /**
     * Unlike the constructor, this only changes the title and returns this for chaining.
     */
    public PromptNumberDialog setInputTitle(String text){
        titleView.setText(text);
        return this;
    }
    @Override
    public void dismiss() {
        // The keyboard is hidden before super.dismiss(), while the input field is still attached;
        // each close path goes through here.
        hideKeyboard();
        super.dismiss();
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

    public interface PromptNumberDialogListener {
        public void onPositive(String number);

        public void onNegative();
    }
}
