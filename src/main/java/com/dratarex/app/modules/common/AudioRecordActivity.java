/*
 * Hosts an audio recorder view that records into a fresh per-session folder and returns one chosen
 * clip to the caller. initViews creates the folder and a wake lock, and registers a phone-state
 * receiver that stops recording when a call event arrives. onResume acquires the lock and onPause
 * stops recording and releases it. Every exit goes through close and confirmExit. If clips exist
 * but none is chosen, the user must confirm; a chosen clip is returned as RESULT_OK, and with no
 * clips the screen closes at once. onDestroy deletes every file in the session folder except the
 * chosen one, then removes empty session folders.
 */
package com.dratarex.app.modules.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.util.AppUtil;
import com.dratarex.app.util.Callbacks;
import com.dratarex.app.util.permission.annotation.PermissionRequest;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.dialog.ConfirmDialog;
import com.dratarex.recorder.core.audio.AudioItem;
import com.dratarex.recorder.dialog.NoTitleDialog;
import com.dratarex.recorder.view.AudioRecorderView;

import java.io.File;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 录音
 */
@PermissionRequest(value = "android.permission.RECORD_AUDIO")
@ContentView(R.layout.activity_common_audiorecord)
public class AudioRecordActivity extends BaseActivity {

	@ViewInject(R.id.tv_caption)
	private TextView captionText;

	@ViewInject(R.id.audio_record_view)
	private AudioRecorderView recordView;

	@ViewInject(R.id.iv_back)
	private ImageView backView;

	/**
	 * Stays true in the shown code, so every onResume acquires the lock.
	 */
	private boolean keepAwake = true;

	private String recordDir;

	/**
	 * Set by save; when non-null, confirmExit returns it instead of asking, and deleteRecordFiles
	 * spares its file.
	 */
	private AudioItem selectedRecord;

	private PowerManager.WakeLock wakeLock;

	private PhoneStateReceiver phoneStateReceiver;

	/**
	 * 创建本次录音使用的目录
	 */
	private void createRecordDir() {
		// Naming the folder by the current milliseconds gives each session its own folder, and the
		// trailing separator lets the path be used directly as a directory prefix.
		recordDir = AppUtil.getAudioDir() + File.separator + System.currentTimeMillis() + File.separator;
		File file = new File(recordDir);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * 创建录音时保持屏幕常亮的唤醒锁
	 */
	private void createWakeLock() {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// SCREEN_BRIGHT_WAKE_LOCK keeps the screen on and bright while held; ON_AFTER_RELEASE
		// resets the user-activity timer on release, so the screen stays lit a little longer.
		wakeLock = pm.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE),
				"DPA");
	}

	/**
	 * 删除录音根目录下的空目录
	 */
	private void deleteEmptyRecordDirs() {
		File file = new File(AppUtil.getAudioDir());
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			// Only direct children are checked; a folder that still holds files or subfolders is
			// kept.
			for (File f : files) {
				if (f.isDirectory()) {
					File[] fs = f.listFiles();
					if (fs.length <= 0) {
						f.delete();
					}
				}
			}
		}
	}

	@Override
	public void onResume() {
		// initViews already creates the lock; the null check only covers a resume that happens
		// without it.
		if (wakeLock == null) createWakeLock();
		if (keepAwake == true) wakeLock.acquire();
		super.onResume();
	}

	private void confirmExit(String caption, final Callbacks.Trigger trigger) {
		if (recordView.getRecords() > 0) {
			if (selectedRecord == null) {
				// The positive button is labelled as cancel and does nothing beyond closing the
				// dialog; the negative button ends the session by running the trigger.
				new ConfirmDialog(this, new ConfirmDialog.ConfirmListener() {
					@Override
					public void onPositive() {
					}

					@Override
					public void onNegative() {
						if (trigger != null) {
							trigger.handler();
						}
					}
				}).setTitleText("温馨提示").setMessageHtml(caption).setPositiveHtml("取消").setNegativeHtml("结束").show();
			} else {
				// When a clip is chosen there is no prompt: it is returned under
				// "AUDIO_RECORD_ITEM" and the activity finishes without running the trigger.
				Intent intent = new Intent();
				putSerializableExtra(intent, "AUDIO_RECORD_ITEM", selectedRecord);
				setResult(RESULT_OK, intent);
				finish();
			}
		} else {
			if (trigger != null) {
				trigger.handler();
			}
		}
	}

	/**
	 * 删除目录下除已选录音以外的文件
	 */
	private void deleteRecordFiles(String dirPath) {
		String path = "";
		// Normalises the trailing separator; the path from createRecordDir already ends with one,
		// and the recursive calls pass paths without one.
		if (!dirPath.endsWith(File.separator)) {
			path = dirPath + File.separator;
		} else {
			path = dirPath;
		}
		File dirFile = new File(path);
		if (!dirFile.isDirectory()) {
			return;
		}
		File[] files = dirFile.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (selectedRecord != null) {
				// The match uses absolute paths, so the chosen clip is spared only if its stored
				// path is absolute.
				if (selectedRecord.getFilePath().equals(files[i].getAbsolutePath())) {
					continue;
				}
			}
			if (files[i].isFile() && files[i].exists()) {
				files[i].delete();
			} else {
				// Anything that is not a file is descended into, so nested files are removed, but
				// the folders themselves are left for deleteEmptyRecordDirs.
				deleteRecordFiles(files[i].getAbsolutePath());
			}
		}
	}

	@Override
	public void initViews() {
		createRecordDir();
		createWakeLock();

		phoneStateReceiver = new PhoneStateReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.PHONE_STATE");
		registerReceiver(phoneStateReceiver, intentFilter);

		captionText.setText(getResources().getString(R.string.t_com_audiorecord));
		backView.setSoundEffectsEnabled(false);
		recordView.setDirPath(recordDir);
		recordView.attach(this);
	}

	@Event(R.id.tv_save)
	private void save(View view) {
		AudioItem item = recordView.getSelectedItem();
		if (item == null) {
			new NoTitleDialog(this, new NoTitleDialog.PositiveListener() {
				@Override
				public void onPositive() {
				}
			}).setButtonText("知道了").setMessage("请选择音频").show();
			return;
		}
		// Stored before close, so confirmExit takes the return-result branch instead of showing
		// the confirm dialog.
		selectedRecord = item;
		close();
	}

	@Override
	public void handlePermissionDenied(int requestCode) {
		super.handlePermissionDenied(requestCode);
		// With no recordings yet, close runs super.close at once, so a denied microphone
		// permission simply leaves the screen.
		close();
	}

	@Override
	public void onDestroy() {
		// Files are deleted before empty folders are swept, so a session folder that no longer
		// holds a chosen clip is itself removed. Unregistering balances the registration made in
		// initViews.
		deleteRecordFiles(recordDir);
		deleteEmptyRecordDirs();
		unregisterReceiver(phoneStateReceiver);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		recordView.stopRecording();
		// Pairs with the acquire in onResume, so the screen is kept on only while the activity is
		// in the foreground.
		if (wakeLock != null) wakeLock.release();
	}

	@Override
	public void close() {
		confirmExit("您当前已经录制音频，但还没有选择，是否结束音频录制？", new Callbacks.Trigger() {
			@Override
			public void handler() {
				// Calls the base close directly, because this.close would loop back into
				// confirmExit.
				AudioRecordActivity.super.close();
			}
		});
	}

	/**
	 * 来电监听
	 */
	public class PhoneStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any phone-state broadcast, whether ringing, answered or idle, stops the current
			// recording.
			if (intent.getAction().equals("android.intent.action.PHONE_STATE")) {
				recordView.stopRecording();
			}
		}
	}
}
