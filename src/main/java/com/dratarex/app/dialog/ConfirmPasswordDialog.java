/*
 * Prompts for a password in a centered dialog and hands the trimmed text, a cancel, or a
 * forgot-password request to PasswordConfirmListener. Every button path closes through the
 * overridden dismiss, which first hides the soft keyboard. A checkbox switches the field between
 * masked and visible input, and setTitle and setMessage can replace the captions after
 * construction.
 */
package com.dratarex.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.IBinder;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.dratarex.app.yunyidoctor.R;

/**
 * 确认密码对话框
 */
public class ConfirmPasswordDialog extends Dialog {

	private TextView titleView;
	private TextView messageView;
	private EditText passwordInput;
	private CheckBox showPasswordBox;

	public ConfirmPasswordDialog(Context context, final PasswordConfirmListener listener) {
		// Empty strings leave the caption and message blank until setTitle or setMessage is
		// called.
		this(context, "", "", listener);
	}

	public ConfirmPasswordDialog(Context context, String title, String message,
			final PasswordConfirmListener listener) {
		super(context, R.style.dialogNoTitle);
		// The content view must be set before the findViewById calls below, which look up views
		// inside it.
		super.setContentView(R.layout.dialog_confirmpassword_view);

		findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String password = passwordInput.getText().toString().trim();
				// Input that is empty after trimming, such as "   ", does nothing: the dialog
				// stays open and no callback fires.
				if (!TextUtils.isEmpty(password)) {
					dismiss();
					if (listener != null) {
						listener.onPositive(password);
					}
				}
			}
		});

		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.onNegative();
				}
			}
		});
		findViewById(R.id.btn_forgetpwd).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.onForgetPwd();
				}
			}
		});

		titleView = (TextView) findViewById(R.id.tv_caption);
		messageView = (TextView) findViewById(R.id.tv_message);
		passwordInput = (EditText) findViewById(R.id.et_password);
		showPasswordBox = (CheckBox) findViewById(R.id.chk_showpassword);

		showPasswordBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				// Both branches move the cursor to the end after switching the input type, so
				// editing continues after the last character, and they relabel the box with the
				// action it will perform next (hide or show the password).
				if (showPasswordBox.isChecked()) {
					passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					Editable pwd = passwordInput.getText();
					Selection.setSelection(pwd, pwd.length());
					showPasswordBox.setText("隐藏密码");
				} else {
					passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					Editable pwd = passwordInput.getText();
					Selection.setSelection(pwd, pwd.length());
					showPasswordBox.setText("显示密码");
				}
			}
		});
		// The field starts masked, whatever input type the layout declares.
		passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		titleView.setText(title);
		messageView.setText(message);
	}

	private void hideKeyboard() {
		InputMethodManager _InputMethod = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// The keyboard is hidden only when the focused view is an EditText that has a window
		// token; with no focused view nothing happens.
		if (_InputMethod.isActive()) {
			View v = getCurrentFocus();
			if (v != null) {
				if (v instanceof EditText) {
					IBinder _IBInder = v.getWindowToken();
					if (_IBInder != null) {
						_InputMethod.hideSoftInputFromWindow(_IBInder, InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
			}
		}
	}

	/**
	 * Returns this so calls can be chained, e.g. setTitle(a).setMessage(b).
	 */
	public ConfirmPasswordDialog setTitle(String title) {
		if (titleView != null) {
			titleView.setText(title);
		}
		return this;
	}

	public ConfirmPasswordDialog setMessage(String message) {
		if (messageView != null) {
			messageView.setText(message);
		}
		return this;
	}

	@Override
	public void dismiss() {
		// Hides the keyboard before super.dismiss, so the focused field is looked up while the
		// dialog window is still showing.
		hideKeyboard();
		super.dismiss();
	}

	@Override
	public void show() {
		Window window = getWindow();
		window.setWindowAnimations(R.style.baseDialogWindowAnim);

		Display d = window.getWindowManager().getDefaultDisplay();

		WindowManager.LayoutParams wl = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		wl.width = (int) (d.getWidth() * 1);
		// Caps the height at 90% of the display width, e.g. 972 px on a 1080 px screen; a negative
		// layout constant such as WRAP_CONTENT is never larger, so it is kept.
		if (wl.height > (d.getWidth() * 0.9)) {
			wl.height = (int) (d.getWidth() * 0.9);
		}
		window.setAttributes(wl);

		super.show();
	}

	public interface PasswordConfirmListener {

		void onPositive(String password);

		void onNegative();
		
		void onForgetPwd();
	}
}
