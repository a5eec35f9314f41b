/*
 * Base for centered custom dialogs: the constructor asks the subclass for its content view, binds
 * the caption, close button and progress bar from it, runs the subclass hooks, then installs the
 * view on the dialog. show() sizes the window as fractions of the display before showing it. Other
 * helpers toggle the progress bar, hide the keyboard and post toasts.
 */
package com.dratarex.app.base;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dratarex.app.yunyidoctor.R;

/**
 * 扩展自Dialog的基类
 */
public abstract class BaseDialog extends Dialog {

    public Context context;
    public View contentView;
    public Button btnClose;
    public int maxCount = 10;
    public int state = 0;
    public int total = 0;

    private String className;
    private TextView caption;
    private ProgressBar progressBar;
    private double widthRatio = 0.5;
    private double heightRatio = 0.5;

    public BaseDialog(Context context) {
        super(context, R.style.dialogNoTitle);
        this.context = context;
        // This runs inside the superclass constructor, so subclass field initializers and
        // constructor bodies have not run yet when createContentView, initViews and initData are
        // called.
        this.contentView = createContentView();
        this.className = this.getClass().getName();

        initWidgets();
    }

    private void initWidgets() {
        caption = (TextView) contentView.findViewById(R.id.dialogCaption);
        // The layout must contain btnClose, because its click listener is set unconditionally
        // below; the caption and the progress bar are only touched by setCaption and showProgress
        // or hideProgress.
        btnClose = (Button) contentView.findViewById(R.id.btnClose);
        progressBar = (ProgressBar) contentView.findViewById(R.id.dailogProgressbar);

        // Subclass views are set up before data, and both happen before the view is attached to
        // the dialog.
        initViews();
        initData();

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        super.setContentView(contentView);
    }

    public Dialog setCaption(String text) {
        this.caption.setText(text);
        return this;
    }


    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void show() {
        Window window = getWindow();
        window.setWindowAnimations(R.style.baseDialogWindowAnim);

        Display d = window.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();

        window.setGravity(Gravity.CENTER);

        // Width is a fraction of the display: for example, 1080 px times the default 0.5 gives
        // 540; ratios set after show() take effect only on the next show().
        p.width = (int) (d.getWidth() * widthRatio);

        // A ratio of zero or less leaves the height as the window attributes already had it.
        if (heightRatio > 0) {
            p.height = (int) (d.getHeight() * heightRatio);
        }

        window.setAttributes(p);

        super.show();
    }

    public abstract void initData();

    public abstract View createContentView();

    public abstract void initViews();

    public void setHeightRatio(double heightRatio) {
        this.heightRatio = heightRatio;
    }

    public void setWidthRatio(double widthRatio) {
        this.widthRatio = widthRatio;
    }

    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }


    public void hideKeyboard(EditText edittext) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
    }

    @SuppressLint("ShowToast")
    public void showToast(String toastMessage) {
        Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show();
    }

}
