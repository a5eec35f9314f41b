/*
 * Shows a full-width, centered dialog that asks whether to capture with the front or back camera
 * and reports the choice through SideSelectListener. The constructor inflates the layout and wires
 * both buttons, and each click reports once and then dismisses. show sizes the window every time
 * before displaying it.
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
import android.widget.LinearLayout;

import com.dratarex.app.yunyidoctor.R;

import device.camera.support.util.CameraSupport;

public class CaptureSideDialog extends Dialog {

	public Context context;
	private Button frontButton;
	private Button backButton;
	private SideSelectListener listener;

	private LinearLayout frontLayout;

	public CaptureSideDialog(Context ctx, SideSelectListener listener) {
		super(ctx, R.style.dialogNoTitle);
		this.context = ctx;
		this.listener = listener;
		initViews();
	}

	private void initViews() {
		View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_capture, null);

		frontButton = (Button) dialogView.findViewById(R.id.btn_capture_front);
		backButton = (Button) dialogView.findViewById(R.id.btn_capture_back);
		frontLayout = (LinearLayout) dialogView.findViewById(R.id.ll_front);

		// The front option's container is made visible only when CameraSupport reports a front
		// camera; otherwise it keeps whatever visibility the layout gives it.
		if (CameraSupport.hasFrontCamera()) {
			frontLayout.setVisibility(View.VISIBLE);
		}

		frontButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onResult(true);
				}
				dismiss();
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onResult(false);
				}
				dismiss();
			}
		});

		super.setContentView(dialogView);
	}

	@Override
	public void show() {
		Window window = getWindow();
		window.setWindowAnimations(R.style.baseDialogWindowAnim);

		Display d = window.getWindowManager().getDefaultDisplay();

		WindowManager.LayoutParams wl = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		// The width equals the display width in pixels, e.g. 1080 on a 1080-pixel-wide screen, and
		// the window keeps the height it already has.
		wl.width = (int) (d.getWidth() * 1);

		window.setAttributes(wl);
		super.show();
	}

	public interface SideSelectListener {

		/**
		 * isFront is true for the front button and false for the back button.
		 */
		void onResult(boolean isFront);
	}
}
