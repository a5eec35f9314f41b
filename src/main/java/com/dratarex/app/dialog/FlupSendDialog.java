/*
 * Shows a non-cancelable bottom sheet while a follow-up education or plan is sent, then reports
 * success or failure through ResultCallback. Each public constructor validates its inputs, fills
 * the description and name texts, and starts the HTTP request itself; invalid inputs dismiss the
 * dialog and report failure without sending. Every request outcome is delayed 1000 ms, after which
 * the dialog dismisses and the callback receives a flag and a message.
 */
package com.dratarex.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dratarex.app.flup.model.EducationItem2;
import com.dratarex.app.flup.model.FlupPlanItem;
import com.dratarex.app.flup.model.Patient;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;

import java.util.List;

public class FlupSendDialog extends Dialog {

	private double widthRatio = 1;
	private double heightRatio = 0.2;

	private Context context;

	private TextView disText;
	private TextView nameText;

	private ResultCallback resultListener;

	private EducationItem2 flupPlan;
	private List<Patient> flupItems;

	private List<FlupPlanItem> planItems;

	/**
	 * Passed to HttpApi.sendFlupPlan; only the plan constructor sets it, so the education
	 * constructor leaves it at -1.
	 */
	private int sendType = -1; // 发送类型

	/**
	 * Shared setup for both public constructors: it sets the content view, finds both text views,
	 * and calls setCancelable(false), so the back key cannot close the dialog.
	 */
	protected FlupSendDialog(Context context, ResultCallback listener) {
		super(context, R.style.dialogNoTitle);
		this.resultListener = listener;
		this.context = context;
		this.setContentView(R.layout.dialog_send_flup);
		this.setCancelable(false);

		disText = (TextView) findViewById(R.id.tv_send_dis);
		nameText = (TextView) findViewById(R.id.tv_send_flupname);
	}

	public FlupSendDialog(Context context, EducationItem2 flupPlan, List<Patient> flupItems, ResultCallback listener) {

		this(context, listener);
		this.flupPlan = flupPlan;
		this.flupItems = flupItems;

		// A null plan, a null patient list, or an empty patient list counts as invalid: the
		// callback gets false with the not-valid-data message, and nothing is sent.
		if (flupPlan == null || flupItems == null || flupItems.size() <= 0) {
			this.dismiss();

			if (resultListener != null) {
				resultListener.onResult(false, context.getResources().getString(R.string.flup_send_notvalidate_data));
			}
			return;
		}
		// The description is formatted with the education label and the patient count, e.g. 3 for
		// three patients.
		disText.setText(context.getResources().getString(R.string.flup_send_dis,
				context.getResources().getString(R.string.flup_education), flupItems.size()));
		nameText.setText(this.flupPlan.getText());
		// The request starts inside the constructor, before the caller can call show.
		sendFlupRecords();
	}

	public FlupSendDialog(Context context, boolean isSave, int sendType, EducationItem2 flupPlan,
			List<Patient> flupItems, List<FlupPlanItem> planItems, ResultCallback listener) {

		this(context, listener);
		this.flupPlan = flupPlan;
		this.flupItems = flupItems;
		this.planItems = planItems;
		this.sendType = sendType;

		// Uses the same validation as the education constructor, plus a check for a non-empty plan
		// item list.
		if (flupPlan == null || flupItems == null || flupItems.size() <= 0 || planItems == null
				|| planItems.size() <= 0) {
			this.dismiss();

			if (resultListener != null) {
				resultListener.onResult(false, context.getResources().getString(R.string.flup_send_notvalidate_data));
			}
			return;
		}

		// isSave picks the save wording, which takes only the plan label; otherwise the send
		// wording also carries the patient count.
		if (isSave) {
			disText.setText(
					context.getResources().getString(R.string.flup_save_dis,
							context.getResources().getString(R.string.flup_plan)));
		} else {
			disText.setText(context.getResources().getString(R.string.flup_send_dis,
					context.getResources().getString(R.string.flup_plan), flupItems.size()));
		}
		nameText.setText(this.flupPlan.getText());

		sendFlupPlan();
	}

	/**
	 * 发送随访计划
	 */
	private void sendFlupPlan() {
		HttpApi.sendFlupPlan(this.sendType, this.flupPlan, this.flupItems, this.planItems,
				new UploadCallback<String>() {

					@Override
					public void onError(String ex) {
						new Handler().postDelayed(new Runnable() {
							public void run() {
								FlupSendDialog.this.dismiss();
								if (resultListener != null) {
									resultListener.onResult(false,
											context.getResources().getString(R.string.flup_send_failed));
								}
							}
						}, 1000);
					}

					@Override
					public void onSuccess(String result) {
						new Handler().postDelayed(new Runnable() {
							public void run() {
								// Success and message come from the response body, so a request
								// that completes at the HTTP level can still be reported as
								// failed.
								boolean isSuccess = Boolean.valueOf(ResponseParser.isSucceed(result));
								String msg = ResponseParser.parseMsg(result);

								FlupSendDialog.this.dismiss();
								if (resultListener != null) {
									resultListener.onResult(isSuccess, msg);
								}
							}
						}, 1000);
					}

				});
	}

	/**
	 * 发送随访记录
	 */
	private void sendFlupRecords() {
		HttpApi.postArticleMedIds(this.flupPlan, this.flupItems, new UploadCallback<String>() {

			@Override
			public void onSuccess(String result) {

				new Handler().postDelayed(new Runnable() {
					public void run() {
						// Here any onSuccess counts as success, and the fixed success string is
						// reported without parsing the response.
						String msg = context.getResources().getString(R.string.flup_send_success);
						FlupSendDialog.this.dismiss();
						if (resultListener != null) {
							resultListener.onResult(true, msg);
						}
					}
				}, 1000);
			}

			@Override
			public void onError(String ex) {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						FlupSendDialog.this.dismiss();
						if (resultListener != null) {
							resultListener.onResult(false,
									context.getResources().getString(R.string.flup_send_failed));
						}
					}
				}, 1000);
			}

			// Left empty, so nothing extra runs after either outcome; completion is handled in
			// onSuccess and onError.
			@Override
			public void onFinished() {
			}

		});
	}

	@Override
	public void show() {
		Window window = getWindow();
		window.setWindowAnimations(R.style.baseDialogWindowAnim);

		WindowManager.LayoutParams wl = window.getAttributes();
		View dialogView = window.getDecorView();
		dialogView.setPadding(0, 0, 0, 0);
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		window.setAttributes(wl);
		super.show();
	}

	public interface ResultCallback {

		void onResult(boolean success, String msg);
	}
}
