/*
 * Offers a single button that toggles the stored voice play model between 0 and 1 in the user
 * settings kept by ChatDao, then notifies VoicePlayModelListener and dismisses. The button label
 * is chosen from the stored value when the dialog is built.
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

import com.dratarex.app.model.UserSettings;
import com.dratarex.app.util.ChatDao;
import com.dratarex.app.yunyidoctor.R;

public class VoicePlayModelDialog extends Dialog {

	public Context context;
	private Button voicePlayButton;
	private VoicePlayModelListener listener;

	public VoicePlayModelDialog(Context ctx, VoicePlayModelListener listener) {
		super(ctx, R.style.dialogNoTitle);
		this.context = ctx;
		this.listener = listener;
		initView();
	}

	private void initView() {
		View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_chatmenu, null);

		voicePlayButton = (Button) dialogView.findViewById(R.id.btn_voicePlayModel);

		int currentVoicePlayModel = ChatDao.getInstance().findUserSettings().getVoicePlayModel();
		// Model 1 shows the "use earpiece" label, and any other value shows the "use speaker"
		// label.
		voicePlayButton.setText(currentVoicePlayModel == 1 ? "使用听筒播放声音" : "使用扬声器播放声音");

		voicePlayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Settings are re-read at click time rather than reused from construction, so the
				// toggle starts from the current stored value.
				UserSettings settings = ChatDao.getInstance().findUserSettings();
				// 0 becomes 1 and any other value becomes 0, e.g. 1 gives 0 and 2 gives 0.
				int voicePlayModel = settings.getVoicePlayModel() == 0 ? 1 : 0;
				settings.setVoicePlayModel(voicePlayModel);
				ChatDao.getInstance().saveUserSettings(settings);
				// The listener runs after the save, so it can read the new value.
				if (listener != null)
					listener.onSetVoicePlayModel();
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
		wl.width = (int) (d.getWidth() * 1);
		window.setAttributes(wl);
		super.show();
	}

	public interface VoicePlayModelListener {

		void onSetVoicePlayModel();
	}
}
