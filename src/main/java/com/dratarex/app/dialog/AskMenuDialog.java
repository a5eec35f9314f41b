/*
 * Shows a full-width menu for a chat question message. The menu can toggle the stored voice
 * playback mode, or pass the message to a listener for cancel or edit. The constructor stores the
 * message and listener and then builds the view, so button visibility is settled before show()
 * runs. For a message with a nonzero id, cancel and edit stay hidden until an HttpApi check
 * answers. Those buttons can therefore appear after the dialog is already on screen.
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

import com.dratarex.app.model.QuestionMessage;
import com.dratarex.app.model.UserSettings;
import com.dratarex.app.util.ChatDao;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.yunyidoctor.R;

public class AskMenuDialog extends Dialog {

	public Context context;

	private QuestionMessage message ;
	
	private Button voicePlayButton;// 使用听筒或扬声器播放

	private Button editButton;

	private Button cancelButton;

	private OnAskMenuListener listener;
	

	/**
	 * Both fields must be assigned before initViews(), because its click handlers and visibility
	 * rules read message and listener.
	 */
	public AskMenuDialog(Context context, QuestionMessage msg,
			OnAskMenuListener listener) {
		super(context, R.style.dialogNoTitle);
		this.context = context;
		this.message = msg;
		this.listener = listener;
		initViews();
	}

	private void initViews() {
		View v = LayoutInflater.from(context).inflate(R.layout.dialog_askmenu,null);

		voicePlayButton = (Button) v.findViewById(R.id.btn_voicePlayModel);
		editButton = (Button) v.findViewById(R.id.btn_edit);
		cancelButton = (Button) v.findViewById(R.id.btn_cancel);
		UserSettings userSettings = ChatDao.getInstance().findUserSettings();
		int voicePlayModel = userSettings.getVoicePlayModel();
		// Mode 1 gets the first label and any other value gets the second.
		voicePlayButton.setText(voicePlayModel == 1 ? "使用听筒播放声音"
				: "使用扬声器播放声音");
		voicePlayButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UserSettings userSettings = ChatDao.getInstance().findUserSettings();
				int voicePlayModel = userSettings.getVoicePlayModel();
				// Flips 0 to 1 and any other value to 0, e.g. 2 becomes 0. Settings are read again
				// here and saved, rather than reusing the copy read when the dialog was built.
				voicePlayModel = voicePlayModel == 0 ? 1 : 0;
				userSettings.setVoicePlayModel(voicePlayModel);
				// 保存设置
				ChatDao.getInstance().saveUserSettings(userSettings);
				if (listener != null) {
					listener.onSetVoicePlayModel();
				}
				dismiss();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null && message != null) {
					listener.onCancel(message);
				}
				dismiss();
			}
		});
		editButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null && message != null) {
					listener.onEdit(message);
				}
				dismiss();
			}
		});

		// With a null message no visibility is changed, so the layout's defaults apply. A msgId of
		// 0 shows only the voice button.
		if(message != null){
			if (message.getMsgId() == 0) {
				voicePlayButton.setVisibility(View.VISIBLE);
				cancelButton.setVisibility(View.GONE);
				editButton.setVisibility(View.GONE);
			} else {
				if (message.getMsgType() == 2) {
					voicePlayButton.setVisibility(View.VISIBLE);
				} else {
					voicePlayButton.setVisibility(View.GONE);
				}
				HttpApi.checkCanOperMessage(message.getMsgId(),
						new HttpApi.MessageResultCallback() {

							@Override
							public void onResult(boolean isSuccess, String resultMessage) {
								// On failure, a message whose type is not 2 already has the voice
								// button hidden, and cancel and edit are hidden just below. The
								// dialog would show no buttons, so it is dismissed.
								if (!isSuccess) {
									if (message.getMsgType() != 2) {
										dismiss();
									}
								}
								cancelButton
										.setVisibility(isSuccess ? View.VISIBLE
												: View.GONE);
								// Edit appears only for type 0 messages that passed the check. For
								// example, type 2 with success shows voice and cancel but not
								// edit.
								if (message.getMsgType() == 0) {
									editButton
											.setVisibility(isSuccess ? View.VISIBLE
													: View.GONE);
								} else {
									editButton.setVisibility(View.GONE);
								}
							}
						});
			}
		}
		super.setContentView(v);
	}

	

	@Override
	public void show() {
		Window window = this.getWindow();
		window.setWindowAnimations(R.style.baseDialogWindowAnim);
		Display d = window.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		// The width is set to the display width before super.show(), so the attributes apply when
		// the window appears.
		p.width = (int) (d.getWidth() * 1.0);
		window.setAttributes(p);
		super.show();
	}

	public static interface OnAskMenuListener {

		public void onSetVoicePlayModel();

		public void onCancel(QuestionMessage message);

		public void onEdit(QuestionMessage message);
	}

}
