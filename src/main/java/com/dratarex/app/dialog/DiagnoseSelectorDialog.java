/*
 * Shows a bottom-anchored dialog with two diagnose choices and a cancel option, and reports choice
 * 0 or 1 through DiagnoseChoiceListener before dismissing. Cancel dismisses without a callback.
 */
package com.dratarex.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dratarex.app.yunyidoctor.R;

public class DiagnoseSelectorDialog extends Dialog {

	/**
	 * Fractions of the display size used by show: full width and a quarter of the height.
	 */
	private double widthRatio = 1;
	private double heightRatio = 0.25;

	private DiagnoseChoiceListener listener;

	public DiagnoseSelectorDialog(Context context, final DiagnoseChoiceListener listener) {
		super(context, R.style.dialogNoTitle);
		this.listener = listener;
		this.setContentView(R.layout.dialog_diagnoseselector);

		findViewById(R.id.dialog_first_diagnose).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Choice 0 comes from the dialog_first_diagnose view and choice 1 from
				// dialog_diagnose.
				notifyChoice(0);
				dismiss();
			}
		});
		findViewById(R.id.dialog_diagnose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notifyChoice(1);
				dismiss();
			}
		});
		findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Null-checks the listener, so a dialog built without one still closes on click.
	 */
	private void notifyChoice(int type) {
		if (this.listener != null) {
			this.listener.onChoice(type);
		}
	}

	@Override
	public void show() {
		Window window = getWindow();
		window.setWindowAnimations(R.style.baseDialogWindowAnim);

		Display d = window.getWindowManager().getDefaultDisplay();

		WindowManager.LayoutParams wl = window.getAttributes();
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		wl.width = (int) (d.getWidth() * widthRatio);
		// A ratio of zero or less keeps the window's existing height; otherwise, for example, a
		// 1920 px tall display with ratio 0.25 gives 480 px.
		if (heightRatio > 0) {
			wl.height = (int) (d.getHeight() * heightRatio);
		}

		window.setAttributes(wl);

		super.show();
	}

	public interface DiagnoseChoiceListener {

		public void onChoice(int choice);
	}
}
