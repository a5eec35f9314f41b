/*
 * Bottom-anchored dialog offering three insurance types. Each of those buttons builds a MedType
 * with a fixed value (0, 1 or 2) and label, hands it to the listener and dismisses the dialog. The
 * cancel button only dismisses. show() sizes the window from the screen before displaying it.
 */
package com.dratarex.referral.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dratarex.app.model2.MedType;
import com.dratarex.app.yunyidoctor.R;

/**
 * 医保类型选择框
 * 
 */
public class InsuranceDialog extends Dialog {
	/**
	 * May be null; a pick then only closes the dialog.
	 */
	private OnInsuranceChoiceListener listener;
	
	private double widthRatio = 1.0;
	private double heightRatio = 0.35;

	public interface OnInsuranceChoiceListener {
		/**
		 * 返回结果
		 */
		public void onChoice(MedType med);
	}

	public InsuranceDialog(Context context, OnInsuranceChoiceListener listener) {
		super(context, R.style.dialogNoTitle);

		this.listener = listener;
		
		setContentView(R.layout.dialog_yibao);

		findViewById(R.id.btn_none).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notifyChoice(0, "无");
				dismiss();
			}
		});
		
		findViewById(R.id.btn_xnh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notifyChoice(1, "新农合");
				dismiss();
			}
		});
		
		findViewById(R.id.btn_yibao).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notifyChoice(2, "医保");
				dismiss();
			}
		});
		
		findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	/**
	 * Builds a new MedType for each pick and does nothing when there is no listener.
	 */
	private void notifyChoice(int type, String name) {
		if (null != listener) {
			MedType med = new MedType();
			med.setValue(type);
			med.setName(name);
			listener.onChoice(med);
		}
	}

	@Override
	public void show() {
		Window dialogWindow = InsuranceDialog.this.getWindow();
		dialogWindow.setWindowAnimations(R.style.baseDialogWindowAnim);
		Display d = dialogWindow.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		// Ratio 1.0 gives full screen width. A height ratio of 0.35 on a 1920-pixel display gives
		// 672 pixels. A non-positive heightRatio leaves the window's own height in place.
		p.width = (int) (d.getWidth() * widthRatio);
		if (heightRatio > 0) {
			p.height = (int) (d.getHeight() * heightRatio);
		}
		dialogWindow.setAttributes(p);
		// The attributes are set before super.show() so the dialog first appears at this size and
		// position.
		super.show();
	}
}
