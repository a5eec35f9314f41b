/*
 * Shows the installed and the offered version and downloads the new package through
 * UpdateDownloadService. initViews reads the AppVersion extra, stores itself in the static
 * instance, registers DownloadBroadcastReceiver and fills the views. The update button checks the
 * network and asks for confirmation when not on Wi-Fi; from API 26 it also asks for the
 * install-unknown-apps permission, then starts the service with the download address. The
 * service's broadcasts reach the receiver, which passes completion and progress to the activity
 * through instance, and onDestroy unregisters the receiver.
 */
package com.dratarex.app.modules.personal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.util.NetworkUtils;
import com.dratarex.app.messaging2.ServiceUtils;
import com.dratarex.app.c.ViewInjectable;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.model.AppVersion;
import com.dratarex.app.update.UpdateDownloadService;
import com.dratarex.app.util.AppUtil;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.dialog.ConfirmDialog;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ViewInjectable
@ContentView(R.layout.activity_personal_appupdate)
public class AppUpdateActivity extends BaseActivity {

    @ViewInject(R.id.tv_caption)
    private TextView tvCaption;
    @ViewInject(R.id.ll_continer_update)
    private LinearLayout ll_continer_update;
    @ViewInject(R.id.ll_continer_download)
    private LinearLayout ll_continer_download;
    @ViewInject(R.id.btn_update)
    private Button btnUpdate;
    @ViewInject(R.id.tv_curr_versonname)
    private TextView tvCurrVersonname;
    @ViewInject(R.id.download_progressbar)
    private ProgressBar downloadProgressbar;
    @ViewInject(R.id.tv_new_versonname)
    private TextView tvNewVersonname;
    @ViewInject(R.id.tv_new_updatetime)
    private TextView tvNewUpdatetime;
    @ViewInject(R.id.tv_new_updatecontent)
    private TextView tvNewUpdatecontent;
    @ViewInject(R.id.tv_new_size)
    private TextView tvNewSize;

    private AppVersion versionInfo;
    private DownloadBroadcastReceiver downloadReceiver;
    /**
     * Static so that the receiver, a static nested class, can reach the open screen; initViews
     * sets it.
     */
    public static AppUpdateActivity instance = null;

    private void refreshViews() {

        // Checks by class name whether a download is already running, so reopening the screen
        // during a download keeps the button disabled.
        if (ServiceUtils.isServiceRunning(getApplicationContext(),
                "com.dratarex.app.update.UpdateDownloadService")) {

            btnUpdate.setEnabled(false);
            btnUpdate.setText("正在下载...");
        } else {

            // With no download running, the progress bar is reset to 0 before the button is
            // offered again.
            downloadProgressbar.setProgress(0);
            btnUpdate.setEnabled(true);
            btnUpdate.setText("立即更新");
        }

        tvCurrVersonname.setText("版本名称:" + AppUtil.getAppVersionName());

        if (versionInfo != null) {
            tvNewVersonname.setText("版本名称:" + versionInfo.getVersionNo());
            tvNewUpdatetime.setText("更新日期:" + versionInfo.getUpdateTime());
            // The file size is shown as stored, with an M suffix added.
            tvNewSize.setText("版本大小:" + String.valueOf(versionInfo.getFileSize()) + "M");
            tvNewUpdatecontent.setText(versionInfo.getUpdateDesc());
        }
    }

    // 注册下载广播
    private void registerDownloadReceiver() {

        // The null check keeps the receiver registered at most once. unregisterDownloadReceiver
        // unregisters it and clears the field, so it can be registered again.
        if (downloadReceiver == null) {
            downloadReceiver = new DownloadBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(DownloadBroadcastReceiver.DownloadBroadcastReceiver_ActionName_Completed);
            filter.addAction(DownloadBroadcastReceiver.DownloadBroadcastReceiver_ActionName_Downloading);
            registerReceiver(downloadReceiver, filter);
        }
    }

    // 注销下载广播
    private void unregisterDownloadReceiver() {

        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
    }

    private void confirmMobileDownload(final String downUrl) {

        new ConfirmDialog(this,
                "温馨提示",
                "你使用移动网络,是否继续下载",
                new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onNegative() {

                    }

                    @Override
                    public void onPositive() {

                        checkInstallPermissionAndDownload(downUrl);
                    }
                }).setCancelableOption(false).show();
    }

    private void checkInstallPermissionAndDownload(String downUrl) {
        // From API 26, installing packages needs the user's permission. Without it, the system's
        // settings page for this app opens with code 102, and onActivityResult starts the download.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean hasInstallPermission = getPackageManager().canRequestPackageInstalls();
            if (!hasInstallPermission) {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        Uri.parse("package:" + getPackageName())), 102);
                return;
            }
        }
        startDownloadService(downUrl);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings page returns no result, so the permission itself is read again.
        if (requestCode == 102 && getPackageManager().canRequestPackageInstalls()) {
            // The address is read again from versionInfo because the settings page does not carry
            // it back.
            startDownloadService(versionInfo.getDownUrl());
        }
    }

    private void startDownloadService(String downUrl) {
        Intent intent = new Intent(this, UpdateDownloadService.class);
        // The service receives the address under the key url.
        intent.putExtra("url", downUrl);
        startService(intent);
    }

    @Event(value = R.id.btn_update, type = View.OnClickListener.class)
    private void update(View v) {

        // Without version info the button does nothing.
        if (versionInfo != null) {
            // 当前网络环境不可用
            if (!NetworkUtils.isNetworkAvailable(this)) {
                showToast("当前网络环境不可用，请检查您的网络设置。");
                return;
            }

            // 移动网络下载提示
            if (!NetworkUtils.isWifiConnected(this)) {
                confirmMobileDownload(versionInfo.getDownUrl());
                return;
            }

            checkInstallPermissionAndDownload(versionInfo.getDownUrl());
        }
    }

    // 下载完成
    public void showDownloadCompleted() {

        btnUpdate.setEnabled(false);
        btnUpdate.setText("下载完成,请同意安装");
    }

    public void onDownloadProgress(int progress) {

        btnUpdate.setEnabled(false);
        // Values above 100 are clamped, so a reported 120 shows as 100%.
        if (progress > 100)
            progress = 100;
        downloadProgressbar.setProgress(progress);
        btnUpdate.setText("下载进度("
                + String.valueOf(progress) + "%)");
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy means no broadcast reaches the receiver after this
        // screen is gone.
        unregisterDownloadReceiver();
        super.onDestroy();
    }

    @Override
    public void initViews() {

        instance = this;
        tvCaption.setText("软件更新");
        // A missing extra hides both sections and calls close(). registerDownloadReceiver and
        // refreshViews still run afterwards.
        this.versionInfo = (AppVersion) getSerializableExtra("VERSON_INFO");
        if (this.versionInfo == null) {
            showToast("没有任何更新信息");
            ll_continer_download.setVisibility(View.GONE);
            ll_continer_update.setVisibility(View.GONE);
            close();
        } else {

            ll_continer_update.setVisibility(View.VISIBLE);
            int currVerInc = AppUtil.getAppVersionCode();
            // Only an exactly equal version code hides the download section; any other code,
            // higher or lower, shows it.
            if (versionInfo.getVersionInc() == currVerInc) {
                ll_continer_download.setVisibility(View.GONE);
            } else {
                ll_continer_download.setVisibility(View.VISIBLE);
            }
        }
        // This runs even after close() when the extra is missing, so the receiver is registered
        // and then unregistered in onDestroy.
        registerDownloadReceiver();
        refreshViews();
    }

    public static class DownloadBroadcastReceiver extends BroadcastReceiver {

        public static final String DownloadBroadcastReceiver_ActionName_Completed = "com.dratarex.app.doctor.DownloadBroadcastReceiver.Completed";
        public static final String DownloadBroadcastReceiver_ActionName_Downloading = "com.dratarex.app.doctor.DownloadBroadcastReceiver.Downloading";

        @Override
        public void onReceive(Context context, Intent intent) {

            // The two action checks are independent; each also needs instance to be set before it
            // forwards anything.
            if (intent.getAction().equals(DownloadBroadcastReceiver_ActionName_Completed) &&
                    instance != null) {

                instance.showDownloadCompleted();
            }

            if (intent.getAction().equals(DownloadBroadcastReceiver_ActionName_Downloading) &&
                    instance != null) {

                Bundle bundle = intent.getExtras();
                int progress = 0;
                // Progress is read from an extra whose key equals the action name; if it is
                // missing, 0 is forwarded and the bar drops to 0.
                if (bundle != null && bundle.containsKey(DownloadBroadcastReceiver_ActionName_Downloading)) {

                    progress = bundle.getInt(DownloadBroadcastReceiver_ActionName_Downloading);
                }

                instance.onDownloadProgress(progress);
            }
        }
    }
}
