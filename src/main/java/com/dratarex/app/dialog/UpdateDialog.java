/*
 * Shows a non-cancelable update prompt with the version's size and description, lets the user
 * start UpdateDownloadService, and tracks its progress. The service reports through two broadcast
 * actions, and a static receiver forwards them to the static instance. The constructor sets that
 * instance, and dismiss() clears it only while it still points to this dialog. The constructor
 * registers the receiver, and each dismissal here, including the delayed one after completion,
 * goes through the overridden dismiss(), which unregisters it. A running download is detected by
 * looking up the service by class name, so reopening the dialog mid-download shows the busy state.
 */
package com.dratarex.app.dialog;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.util.NetworkUtils;
import com.dratarex.app.messaging2.ServiceUtils;
import com.dratarex.app.model.AppVersion;
import com.dratarex.app.update.UpdateDownloadService;
import com.dratarex.app.yunyidoctor.R;

public class UpdateDialog extends Dialog {

	private LinearLayout networkTipLayout;

	private ProgressBar progressBar;

	private TextView progressText;

	private TextView titleView;

	private TextView messageView;

	private RelativeLayout downloadLayout;

	private TextView viewUpdateButton;

	private TextView networkInvalidText;

	private UplaodDialogBroadcastReceiver receiver;

	/**
	 * Holds the most recently constructed dialog. It is static so the static receiver, which is
	 * created without any dialog reference, can reach it.
	 */
	public static UpdateDialog instance;

	public static class UplaodDialogBroadcastReceiver extends BroadcastReceiver {

		public static final String DownloadBroadcastReceiver_ActionName_Completed = "com.dratarex.app.doctor.DownloadBroadcastReceiver.Completed";

		public static final String DownloadBroadcastReceiver_ActionName_Downloading = "com.dratarex.app.doctor.DownloadBroadcastReceiver.Downloading";

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(DownloadBroadcastReceiver_ActionName_Completed)) {
				if (instance != null)
					instance.onDownloadComplete();
			}
			if (intent.getAction().equals(DownloadBroadcastReceiver_ActionName_Downloading)) {
				int downloadProgress = 0;
				if (instance != null) {
					Bundle bundle = intent.getExtras();
					if (bundle != null) {
						// Progress is read from an extra whose key equals the action name. If that
						// extra or the whole bundle is missing, 0 is reported.
						if (bundle.containsKey(DownloadBroadcastReceiver_ActionName_Downloading)) {
							downloadProgress = bundle.getInt(DownloadBroadcastReceiver_ActionName_Downloading);
						}
					}
					instance.setDownloadProgress(downloadProgress);
				}
			}
		}
	}

	public UpdateDialog(Context context, final AppVersion version, final OnViewUpdateListener listener) {
		super(context, R.style.dialogNoTitle);
		// The layout must be set before the findViewById calls below. The instance is set before
		// registration so broadcasts have a target.
		super.setContentView(R.layout.dialog_update);
		instance = this;
		setCancelable(false);
		// With no version, the dialog is dismissed before any receiver or view is set up.
		// dismiss() then finds receiver null and unregisters nothing.
		if (version == null) {
			dismiss();
			return;
		}
		registerDownloadReceiver();
		networkTipLayout = (LinearLayout) findViewById(R.id.ll_isnetwork);
		progressBar = (ProgressBar) findViewById(R.id.download_progressbar);
		progressText = (TextView) findViewById(R.id.tv_uploadProcess);
		titleView = (TextView) findViewById(io.agora.R.id.alertTitle);
		messageView = (TextView) findViewById(io.agora.R.id.message);
		downloadLayout = (RelativeLayout) findViewById(R.id.rl_download);
		viewUpdateButton = (TextView) findViewById(R.id.btn_viewupdate);
		networkInvalidText = (TextView) findViewById(R.id.tv_network_notvalid);

		networkTipLayout.setVisibility(View.GONE);
		networkInvalidText.setVisibility(View.GONE);

		findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		viewUpdateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UpdateDialog.this.dismiss();
				if (listener != null) {
					listener.onViewUpdate();
				}
			}
		});
		// Does nothing while the service runs. Without a network, an error line shows for 2000 ms.
		// On a network other than Wi-Fi, the tip layout asks for confirmation instead of
		// downloading. Only on Wi-Fi does the download start at once.
		downloadLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				networkTipLayout.setVisibility(View.GONE);
				boolean isRunning = ServiceUtils.isServiceRunning(context.getApplicationContext(),
						"com.dratarex.app.update.UpdateDownloadService");
				if (!isRunning) {
					if (!NetworkUtils.isNetworkAvailable(context)) {
						networkInvalidText.setVisibility(View.VISIBLE);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								networkInvalidText.setVisibility(View.GONE);
							}
						}, 2000);
					} else {
						boolean isWifi = NetworkUtils.isWifi(context);
						if (!isWifi) {
							networkTipLayout.setVisibility(View.VISIBLE);
						} else {
							UpdateDialog.this.startDownload(context, version.getDownUrl());
						}
					}
				}
			}
		});
		// Confirms a download from the tip layout. It skips the Wi-Fi check but still won't start
		// while the service runs, and startDownload checks the network again.
		findViewById(R.id.btn_resume_download).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				networkTipLayout.setVisibility(View.GONE);
				boolean isRunning = ServiceUtils.isServiceRunning(context.getApplicationContext(),
						"com.dratarex.app.update.UpdateDownloadService");
				if (!isRunning) {
					UpdateDialog.this.startDownload(context, version.getDownUrl());
				}
			}
		});

		// The title embeds the size with an M suffix, e.g. a size of 12 gives "(12M)".
		titleView.setText("功能更新(" + version.getFileSize() + "M)");
		messageView.setText(version.getUpdateDesc());

		updateDownloadState(context);
	}

	/**
	 * Syncs the UI with a download started earlier. A running service disables the download area;
	 * otherwise the bar resets to 0 and the area is enabled.
	 */
	private void updateDownloadState(Context context) {
		boolean isRunning = ServiceUtils.isServiceRunning(context.getApplicationContext(),
				"com.dratarex.app.update.UpdateDownloadService");
		if (isRunning) {
			downloadLayout.setEnabled(false);
			progressText.setText("正在下载...");
		} else {
			progressBar.setProgress(0);
			downloadLayout.setEnabled(true);
			progressText.setText("下载更新");
		}
	}

	private void startDownload(Context context, String url) {
		// The network is checked again because connectivity may have changed since the click. The
		// area is disabled so further taps cannot start another download while the service begins.
		if (NetworkUtils.isNetworkAvailable(context)) {
			progressText.setText("准备下载");
			downloadLayout.setEnabled(false);
			Intent intent = new Intent(context, UpdateDownloadService.class);
			// The service receives the download address under the "url" extra.
			intent.putExtra("url", url);
			context.startService(intent);
		} else {
			networkInvalidText.setVisibility(View.VISIBLE);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					networkInvalidText.setVisibility(View.GONE);
				}
			}, 2000);
		}
	}

	private void registerDownloadReceiver() {
		// The null check prevents double registration; unregisterDownloadReceiver clears the field so a
		// later call registers again.
		if (receiver == null) {
			receiver = new UplaodDialogBroadcastReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(UplaodDialogBroadcastReceiver.DownloadBroadcastReceiver_ActionName_Completed);
			filter.addAction(UplaodDialogBroadcastReceiver.DownloadBroadcastReceiver_ActionName_Downloading);
			getContext().registerReceiver(receiver, filter);
		}
	}

	private void unregisterDownloadReceiver() {
		if (receiver != null) {
			getContext().unregisterReceiver(receiver);
			receiver = null;
		}
	}

	/**
	 * Reached through the receiver. Dismissal is delayed 1000 ms so the completed text stays
	 * visible, and dismiss() also unregisters the receiver.
	 */
	public void onDownloadComplete() {
		progressText.setText("下载完成");
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		}, 1000);
	}

	/**
	 * Each progress broadcast keeps the download area disabled. Values over 100 are capped, e.g.
	 * 130 shows a full bar and "(100%)".
	 */
	public void setDownloadProgress(int downloadProgress) {
		downloadLayout.setEnabled(false);
		if (downloadProgress > 100) {
			downloadProgress = 100;
		}
		progressBar.setProgress(downloadProgress);
		progressText.setText("下载进度(" + String.valueOf(downloadProgress) + "%)");
	}

	public static interface OnViewUpdateListener {

		public void onViewUpdate();
	}

	/**
	 * Unregisters first, then clears instance. A newer dialog's instance is left in place because
	 * of the identity check.
	 */
	@Override
	public void dismiss() {
		unregisterDownloadReceiver();
		if (instance == this) {
			instance = null;
		}
		super.dismiss();
	}

	@Override
	public void show() {
		Window window = this.getWindow();
		window.setWindowAnimations(R.style.dialogWindowAnim);
		Display d = window.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		// Uses the full display width and 60 percent of the display height, e.g. a 1920-pixel-high
		// display gives 1152.
		p.width = (int) (d.getWidth() * 1);
		p.height = (int) (d.getHeight() * 0.6);
		window.setAttributes(p);
		super.show();
	}

}
