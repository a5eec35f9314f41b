/*
 * Two-button confirm dialog with no title bar. Each button dismisses the dialog and then calls
 * onPositive or onNegative on ConfirmListener if one was given. The title and message can be set
 * in the constructor or through chained setters. The message and both button labels accept HTML.
 * show() sets the window animation, centers the window, makes it full display width, and caps an
 * explicit height at 90% of the display height before calling Dialog.show().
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

public class ConfirmDialog extends Dialog {
	private TextView titleView;
	private TextView messageView;
	private Button positiveButton;
	private Button negativeButton;

	public ConfirmDialog(Context context, final ConfirmListener listener) {
		// Title and message start empty and are usually filled in through the chained setters.
		this(context, "", "", listener);
	}

	public ConfirmDialog(Context context, String title, String message,
			final ConfirmListener listener) {
		super(context, com.dratarex.components.R.style.cp_dialogNoTitle);
		super.setContentView(com.dratarex.components.R.layout.cp_dialog_confirmdialog);
		positiveButton = (Button) this.findViewById(com.dratarex.components.R.id.button1);
		negativeButton = (Button) this.findViewById(com.dratarex.components.R.id.button2);
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.onPositive();
				}
			}
		});

		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.onNegative();
				}
			}
		});

		// Both text views must be looked up before the setText calls below, which dereference
		// them.
		titleView = (TextView) this.findViewById(com.dratarex.components.R.id.alertTitle);
		messageView = (TextView) this.findViewById(com.dratarex.components.R.id.message);

		titleView.setText(title);
		messageView.setText(message);
	}

	/**
	 * The button label is parsed as HTML, so markup such as bold tags shows as styled text.
	 */
	public ConfirmDialog setPositiveHtml(String positive) {
		if (positiveButton != null) {
			positiveButton.setText(Html.fromHtml(positive));
		}
		return this;
	}

	public ConfirmDialog setCancelableOption(boolean cancelable) {
		setCancelable(cancelable);
		return this;
	}

	public ConfirmDialog setNegativeHtml(String negative) {
		if (negativeButton != null) {
			negativeButton.setText(Html.fromHtml(negative));
		}
		return this;
	}

	public ConfirmDialog setTitleText(String msg) {
		if (titleView != null)
			titleView.setText(msg);
		return this;
	}

	public ConfirmDialog setMessageHtml(String msg) {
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
		// Multiplying by 1 leaves the window at the full display width.
		params.width = (int) (width * 1);
		// Negative layout constants such as WRAP_CONTENT never trigger the cap. A pixel height
		// over 90% of the display is reduced, for example to 1728 on a 1920-pixel display.
		if (params.height > 0.9 * height) {
			params.height = (int) (height * 0.9);
		}
		window.setAttributes(params);
		super.show();
	}

	public interface ConfirmListener {
		public void onPositive();

		public void onNegative();
	}
}
