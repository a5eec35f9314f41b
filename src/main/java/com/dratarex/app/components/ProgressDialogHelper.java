/*
 * Shows and hides one shared progress popup inflated from dialog_progress_bar; showProgress stores
 * it in a static field that dismissProgress later reads.
 */
package com.dratarex.app.components;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.dratarex.app.yunyidoctor.R;

public class ProgressDialogHelper {
	
	private static DimmedPopup dialog;
	
	/**
	 * Valid only after showProgress, because dialog is null until then; this puts the window alpha
	 * back to 1 after the 0.3 set on show.
	 */
	public static void dismissProgress(){
		dialog.dismiss();
		dialog.setWindowAlpha(1f);
	}
	
	public static void showProgress(Activity activity,Context context,View parent) {
		View progress = LayoutInflater.from(context).inflate(
				R.layout.dialog_progress_bar, null);
		dialog = new DimmedPopup(parent, activity, progress,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		dialog.setContentCallback(new DimmedPopup.PopupContent() {
			@Override
			public void initView() {
					
			}
		});
		dialog.show();
		dialog.setWindowAlpha(0.3f);
	}

}
