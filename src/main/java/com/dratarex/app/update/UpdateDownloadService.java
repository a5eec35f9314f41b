/*
 * Downloads an installer package from the URL in the start intent, shows its progress in a custom
 * notification and in permission-restricted broadcasts, and then offers the file for installation.
 * onStartCommand creates the notification and starts a background thread running downloadTask.
 * That thread writes the stream to a fixed file and talks to the main thread only through handler
 * messages: code 1 carries a percentage, code 0 marks end of stream, and code 2 marks a run that
 * ended without reaching end of stream. After code 0, tryInstall runs two seconds later. It passes
 * the file to the installer only when the install permission is granted and the archive's package
 * name and signatures match the running app.
 */
package com.dratarex.app.update;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.dratarex.app.util.AppUtil;
import com.dratarex.app.yunyidoctor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

public class UpdateDownloadService extends Service {
    /**
     * Kept so installApk can start the installer activity from the service.
     */
    private Context context = this;
    /**
     * Computed once when the class loads, so every download goes to the same apkPath and
     * overwrites the earlier file.
     */
    private static final String downloadDir = AppUtil.getApkDir() + File.separator;
    private static final String apkPath = downloadDir + "yunyidoctor.apk";
    /**
     * Written by the download thread, while the handler reads the percentage from msg.arg1
     * instead.
     */
    private int progress;
    private Notification notification;
    private NotificationManager notificationManager;
    /**
     * Set to true only when a read returns end of stream; the finally block in downloadTask uses
     * it to decide whether to send code 2.
     */
    private boolean downloadFinished = false;
    private String downloadUrl;
    private Thread downloadThread;
    /**
     * The same id is used both to create the channel and in the builder, and on Android 8.0 and
     * above a notification only appears when that id names an existing channel.
     */
    private String channelId = "My_UpdateDownloadService_02";

    /**
     * Wraps one int in a Bundle and merges it into the intent. The Downloading broadcasts use the
     * action string itself as the key, so receivers must read it back with that key.
     */
    private void addIntExtra(Intent intent, String key, int value){
        Bundle bundle = new Bundle();
        bundle.putInt(key, value);
        intent.putExtras(bundle);
    }

    /**
     * Created on the thread that builds the service, so all notification and broadcast work runs
     * there while the download thread only posts messages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Intent intent;
            RemoteViews views;
            switch (msg.what) {
                // End of stream: removes the progress notification, broadcasts Completed only to
                // receivers holding the update permission, and returns before the shared cancel at
                // the bottom.
                case 0:
                    notificationManager.cancel(0);
                    intent = new Intent("com.dratarex.app.doctor.DownloadBroadcastReceiver.Completed");
                    sendBroadcast(intent, "com.yunyidoct.update.permission");
                    Intent intent1 = new Intent("com.dratarex.app.doctor.DownloadBroadcastReceiver.Completed");
                    sendBroadcast(intent1, "com.yunyidoct.update.permission");
                    // The two-second delay runs on a new Handler bound to the current main looper
                    // before tryInstall starts the installer.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tryInstall();
                        }
                    }, 2000);
                    return;
                // Percentages below 100 refresh the notification and return early, so it stays
                // visible.
                case 1:
                    int progress = msg.arg1;
                    if(progress < 100){
                        intent = new Intent("com.dratarex.app.doctor.DownloadBroadcastReceiver.Downloading");
                        addIntExtra(intent, "com.dratarex.app.doctor.DownloadBroadcastReceiver.Downloading", progress);
                        sendBroadcast(intent, "com.yunyidoct.update.permission");

                        Intent intent_ = new Intent("com.dratarex.app.doctor.DownloadBroadcastReceiver.Downloading");
                        addIntExtra(intent_, "com.dratarex.app.doctor.DownloadBroadcastReceiver.Downloading", progress);
                        sendBroadcast(intent_, "com.yunyidoct.update.permission");

                        // Edits the RemoteViews held by the notification, and re-posting with id 0
                        // replaces the notification already shown instead of adding a second one.
                        views = notification.contentView;
                        views.setTextViewText(R.id.tv_progress, progress + "%");
                        views.setProgressBar(R.id.progressbar, 100, progress, false);
                        notificationManager.notify(0, notification);
                        return;
                    }
                    // At exactly 100 the final percentage is broadcast. That value and any larger
                    // one then fall through to the shared teardown: the notification is made
                    // auto-cancel, its custom view is dropped, the service stops, and notification
                    // 0 is cancelled after the switch.
                    if(progress == 100){
                        Intent intent2 = new Intent("com.dratarex.app.doctor.DownloadBroadcastReceiver.Downloading");
                        addIntExtra(intent2, "com.dratarex.app.doctor.DownloadBroadcastReceiver.Downloading", progress);
                        sendBroadcast(intent2, "com.yunyidoct.update.permission");
                        Intent intent2_ = new Intent("com.dratarex.app.doctor.DownloadBroadcastReceiver.Downloading");
                        addIntExtra(intent2_, "com.dratarex.app.doctor.DownloadBroadcastReceiver.Downloading", progress);
                        sendBroadcast(intent2_, "com.yunyidoct.update.permission");
                    }
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                    notification.contentView = null;
                    stopSelf();//停掉服务自身
                    break;
                // Sent from the finally block when the download never reached end of stream; the
                // service stops and the cancel below removes the notification.
                case 2:
                    stopSelf();
                    break;
                default:
                    return;
            }
            notificationManager.cancel(0);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private int lastReportedProgress = 0;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A null intent makes getStringExtra throw; the exception is caught and logged, so
            // downloadUrl keeps whatever value it already had.
            downloadUrl = intent.getStringExtra("url");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing or empty URL stops the service without any notification. Otherwise
        // notificationManager must be set here, before showNotification and the handler use it.
        if(!TextUtils.isEmpty(downloadUrl)){
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from Android 8.0; IMPORTANCE_LOW shows the notification without
            // sound.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = new NotificationChannel(channelId, UpdateDownloadService.class.getName(), NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(mChannel);
            }
            showNotification();
            // Each start with a URL launches a new thread that writes to the same apkPath.
            startDownload();
        } else{
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 显示更新通知
     */
    private void showNotification() {
        long when = System.currentTimeMillis();
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.download_notification_layout);
        views.setTextViewText(R.id.name, "示例健康医生版正在下载...");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
        notification = builder.setContent(views)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setWhen(when)
                .setTicker("示例健康医生版正在下载")
                .setChannelId(channelId)
                .build();
        // Plain assignment replaces any flags set by the builder, leaving only the ongoing flag,
        // so the user cannot swipe the notification away while the download runs.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        // On API 10 and below the custom view is also assigned directly to contentView.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            notification.contentView = views;
        }
        // Id 0 is the same id the handler later updates and cancels.
        notificationManager.notify(0, notification);
    }

    /**
     * 开始下载线程
     */
    private void startDownload() {
        downloadThread = new Thread(downloadTask);
        downloadThread.start();
    }

    /**
     * Runs on the download thread. It streams the response in 1 KB reads into apkPath and reports
     * through handler messages, not by touching views.
     */
    private Runnable downloadTask = new Runnable() {
        @Override
        public void run() {
            HttpURLConnection connection = null;
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                int bytes;
                int count = 0;
                URL url = new URL(downloadUrl);
                connection =
                        (HttpURLConnection) url.openConnection();
                connection.connect();
                int fileSize = connection.getContentLength();
                inputStream = connection.getInputStream();
                // Creates the whole directory chain before FileOutputStream opens the file, which
                // replaces any existing contents.
                File file = new File(downloadDir);
                if (!file.exists()) {
                    file.mkdirs();
                }
                fileOutputStream = new FileOutputStream(new File(apkPath));
                byte buf[] = new byte[1024];
                // An initial 0% message lets the notification and receivers show a starting state
                // before the first read.
                Message msg = handler.obtainMessage();
                msg.what = 1;
                msg.arg1 = 0;
                handler.sendMessage(msg);
                do {
                    bytes = inputStream.read(buf);
                    count += bytes;
                    // Float division keeps fractions. For example, 512000 of 1024000 bytes gives
                    // 0.5 × 100 = 50, whereas integer division would give 0 until the end.
                    progress = (int) (((float) count / fileSize) * 100);
                    Message message = handler.obtainMessage();
                    message.what = 1;
                    message.arg1 = progress;
                    // Throttles reports so that a message goes out only when the percentage rises
                    // by at least one point past the last one sent. This gives at most about a
                    // hundred progress messages instead of one per 1 KB read.
                    if (progress >= lastReportedProgress + 1) {
                        handler.sendMessage(message);
                        lastReportedProgress = progress;
                    }
                    // read returns -1 at end of stream. The check comes before the write, so the
                    // final read writes nothing, and the flag stops the finally block from also
                    // sending code 2.
                    if (bytes <= 0) {
                        handler.sendEmptyMessage(0);
                        downloadFinished = true;
                        break;
                    }
                    fileOutputStream.write(buf, 0, bytes);
                } while (!downloadFinished);
                fileOutputStream.close();
                inputStream.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Any exception, or leaving the loop without end of stream, leaves the flag false,
                // so the handler gets code 2 and stops the service.
                if (!downloadFinished) {
                    handler.sendEmptyMessage(2);
                }
                try {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    };

    /**
     * On Android 8.0 and above, the app needs the user's permission to install unknown packages.
     * Without it only a toast appears and the downloaded file is left in place.
     */
    private void tryInstall() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean canInstall = getPackageManager().canRequestPackageInstalls();
            if (!canInstall) {
                Toast.makeText(getApplicationContext(), "请允许安装未知来源程序", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        installApk();
    }

    /**
     * 安装应用
     */
    private void installApk() {
        // Returns silently if the file is missing. The file is deleted when the signature check
        // fails, so a package from a different signer or with a different name is never offered.
        File downloadFile = new File(apkPath);
        if (!downloadFile.exists()) {
            return;
        }
        if (!matchesInstalledSignature(downloadFile)) {
            downloadFile.delete();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //判读版本是否在7.0以上
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // started from a service, so a new task is required
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The authority string must match a FileProvider declaration, or getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(getApplicationContext(), "com.dratarex.app.yunyidoctor.fileProvider", downloadFile);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(downloadFile), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // NEW_TASK is set in both branches because the activity is started from a non-activity
        // context.
        context.startActivity(intent);
    }

    /**
     * Parses the archive's signatures and reads the installed app's signatures. It returns false
     * if the archive can't be parsed, has no signatures, or names a different package. Otherwise
     * Arrays.equals compares the two signature arrays element by element, in order.
     */
    private boolean matchesInstalledSignature(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
