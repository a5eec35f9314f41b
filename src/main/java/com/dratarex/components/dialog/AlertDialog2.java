/*
 * One-button alert dialog with no title bar, built from a layout. Title and message come from the
 * constructor or from setters that return the dialog so calls can be chained, and the message
 * setter parses HTML. The button dismisses the dialog and then calls PositiveListener if one was
 * given. show() sets the window animation, centers the window, sets it to the full display width,
 * and caps an explicit height at 90% of the display height.
 */
package com.dratarex.components.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class AlertDialog2 extends Dialog {
	private TextView titleView;
	private TextView messageView;
	private Button positiveButton;

	public AlertDialog2(Context context, final PositiveListener listener) {
		// Title and message start empty until set through the setters.
		this(context, "", "", listener);
	}

	public AlertDialog2(Context context, String title, String message,
			final PositiveListener listener) {
		super(context, com.dratarex.components.R.style.cp_dialogNoTitle);
		super.setContentView(com.dratarex.components.R.layout.cp_dialog_alert);
		titleView = (TextView) this.findViewById(com.dratarex.components.R.id.alertTitle);
		messageView = (TextView) this.findViewById(com.dratarex.components.R.id.message);
		positiveButton = (Button) this.findViewById(com.dratarex.components.R.id.button1);
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the callback runs, so the callback runs with the
				// alert already closing.
				dismiss();
				if (listener != null) {
					listener.onPositive();
				}
			}
		});

		titleView.setText(title);
		messageView.setText(message);
	}

	public AlertDialog2 setPositiveText(String text) {
		if (positiveButton != null) {
			positiveButton.setText(text);
		}
		return this;
	}

	public AlertDialog2 setCancelableOption(boolean cancelable) {
		setCancelable(cancelable);
		return this;
	}

	public AlertDialog2 setTitleText(String msg) {
		if (titleView != null)
			titleView.setText(msg);
		return this;
	}

	public AlertDialog2 setMessageHtml(String msg) {
		if (messageView != null)
			messageView.setText(Html.fromHtml(msg));
		return this;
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
		// Only a positive, explicit pixel height can exceed the cap, because MATCH_PARENT and
		// WRAP_CONTENT are negative. For example, on a 1920-pixel display any height over 1728
		// becomes 1728.
		if (params.height > 0.9 * height) {
			params.height = (int) (height * 0.9);
		}
		window.setAttributes(params);
		super.show();
	}

	public interface PositiveListener {
		public void onPositive();
	}
}
