/*
 * Dialog with a text field, a confirm button and a cancel button. Confirm trims the input and
 * passes it to PromptListener, but only when the trimmed text is not empty; otherwise the dialog
 * stays open. Cancel always closes the dialog and calls onNegative. Each dismiss first hides the
 * soft keyboard if an EditText has focus. show() applies the same centered, full-width,
 * height-capped window setup as the other dialogs.
 */
package com.dratarex.components.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.IBinder;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

public class PromptDialog extends Dialog {
	private TextView titleView;
	private TextView messageView;
	private EditText inputField;

	public PromptDialog(Context context, final PromptListener listener) {
		// Title, input text and message all start empty.
		this(context, "", "", "", listener);
	}

	public PromptDialog(Context context, String title, String inputHint,
			String message, final PromptListener listener) {
		super(context, com.dratarex.components.R.style.cp_dialogNoTitle);
		super.setContentView(com.dratarex.components.R.layout.cp_dialog_promptdialog);
		inputField = (EditText) this.findViewById(com.dratarex.components.R.id.et_message);
		titleView = (TextView) this.findViewById(com.dratarex.components.R.id.alertTitle);
		messageView = (TextView) this.findViewById(com.dratarex.components.R.id.tv_message);
		findViewById(com.dratarex.components.R.id.button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = inputField.getText().toString().trim();
				// Input of only spaces trims to "", so the tap does nothing and the dialog stays
				// open.
				if (!TextUtils.isEmpty(content)){
					dismiss();
					if (listener != null) {
						listener.onPositive(content);
					}
				}
			}
		});

		findViewById(com.dratarex.components.R.id.button2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.onNegative();
				}
			}
		});

		titleView.setText(title);
		// inputHint is put in as editable text, not as a hint, so the user has to clear it before
		// typing.
		inputField.setText(inputHint);
		// An empty message leaves whatever text the layout defines in place.
		if (message != null && !TextUtils.isEmpty(message))
			messageView.setText(message);
	}

	/**
	 * Acts only when the input method is active and the focused view is an EditText with a window
	 * token; otherwise it returns without doing anything.
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		boolean isOpen = imm.isActive();
		if (isOpen) {
			View v = getCurrentFocus();
			if (v != null && v instanceof EditText) {
				IBinder token = v.getWindowToken();
				if (token != null) {
					imm.hideSoftInputFromWindow(token,
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}

		}
	}

	public PromptDialog setTitleText(String msg) {
		titleView.setText(msg);
		return this;
	}

	public PromptDialog setInputText(String msg) {
		inputField.setText(msg);
		return this;
	}

	/**
	 * A null or empty msg leaves the current message unchanged.
	 */
	public PromptDialog setMessageHtml(String msg) {
		if (msg != null && !TextUtils.isEmpty(msg))
			messageView.setText(Html.fromHtml(msg));
		return this;
	}

	@Override
	public void dismiss() {
		// The keyboard is hidden before super.dismiss() runs. Both buttons close the dialog
		// through this override.
		hideKeyboard();
		super.dismiss();
	}

	@Override
	public void show() {
		Window window = this.getWindow();
		window.setWindowAnimations(com.dratarex.components.R.style.cp_dialogWindowAnim);
		Display display = window.getWindowManager().getDefaultDisplay();
		android.view.WindowManager.LayoutParams params = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		@SuppressWarnings("deprecation")
		int width = display.getWidth();
		@SuppressWarnings("deprecation")
		int height = display.getHeight();
		params.width = (int) (width * 1);
		// Only an explicit pixel height above 90% of the display is reduced; negative layout
		// constants are left unchanged.
		if (params.height > 0.9 * height) {
			params.height = (int) (height * 0.9);
		}
		window.setAttributes(params);
		super.show();
	}

	public interface PromptListener {
		public void onPositive(String msg);

		public void onNegative();
	}
}
