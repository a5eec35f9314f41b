/*
 * Audio-call screen on top of BaseCallActivity: setupCall creates one AudioCall for the channel id
 * and starts it once the microphone is granted. Request code 2 stands for RECORD_AUDIO and 4 for
 * WRITE_EXTERNAL_STORAGE; a denial of either finishes the screen, and a microphone grant goes on
 * to ask for storage and start the call. The protected getters expose the call's worker thread,
 * its RtcEngine, its config and its event handler.
 */
package com.dratarex.app.base;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.ViewConfiguration;

import com.dratarex.call.audio.AudioCall;

import io.agora.openacall.model.EngineConfig;
import io.agora.openacall.model.MyEngineEventHandler;
import io.agora.openacall.model.WorkerThread;
import io.agora.rtc.RtcEngine;

import java.util.Arrays;

public abstract class BaseAudioActivity extends BaseCallActivity {
    /**
     * Null until setupCall creates it with the application context; kept if setupCall runs again.
     */
    protected AudioCall audioCall;

    private final String logTag = "BaseAudioActivity";

    @Override
    protected void setupCall() {
        if (this.audioCall == null) {
            this.audioCall = new AudioCall(this.getApplicationContext(), this.channelId);
        }
        // 权限齐全时开始通话
        if (this.checkCallPermissions()) this.audioCall.start();
    }

    @Override
    protected void onContentLaidOut() {

    }

    @Override
    protected void onCallDestroy() {

    }

    @Override
    protected boolean checkCallPermissions() {
        // && short-circuits, so storage is only checked once the microphone is granted and at most
        // one prompt is pending; true only when both are granted.
        return this.requestPermission(Manifest.permission.RECORD_AUDIO, 2)
                && this.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 4);
    }

    /**
     * These four getters expect a ready call; when it is missing or not ready they finish the
     * activity.
     */
    protected RtcEngine getRtcEngine() {
        if (this.audioCall == null || !this.audioCall.isReady()) {
            this.finish();
        }
        return this.audioCall.getWorker().getRtcEngine();
    }

    protected WorkerThread getWorkerThread() {
        if (this.audioCall == null || !this.audioCall.isReady()) {
            this.finish();
        }
        return this.audioCall.getWorker();
    }

    protected EngineConfig getEngineConfig() {
        if (this.audioCall == null || !this.audioCall.isReady()) {
            this.finish();
        }
        return this.audioCall.getWorker().getEngineConfig();
    }

    protected MyEngineEventHandler getEventHandler() {
        if (this.audioCall == null || !this.audioCall.isReady()) {
            this.finish();
        }
        return this.audioCall.getWorker().eventHandler();
    }

    /**
     * Real display height (including the navigation bar, API 17 and up) minus usable height.
     * Example: 1920 real and 1794 usable gives 126; below API 17 both reads use getMetrics, so the
     * result is 0.
     */
    protected int getVirtualKeyHeight() {
        ViewConfigurationCompat.hasPermanentMenuKey(ViewConfiguration.get(this.getApplication()));
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = this.getWindowManager().getDefaultDisplay();
        // 为获取屏幕宽、高
        if (Build.VERSION.SDK_INT >= 17) {
            display.getRealMetrics(metrics);
        } else {
            display.getMetrics(metrics);
        }

        int heightPixels = metrics.heightPixels;
        display.getMetrics(metrics);
        int barHeight = heightPixels - metrics.heightPixels;

        return barHeight;
    }

    // 检查权限，如果给了权限，直接运行，如果没有，则要求用户给权限
    @Override
    public boolean requestPermission(final String permission, final int requestCode) {
        Log.d(logTag, "checkSelfPermission " + permission + " " + requestCode);
        // A missing permission is requested and false returned; the answer arrives in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{ permission }, requestCode);
            return false;
        }
        // A granted microphone starts the call right away.
        if (Manifest.permission.RECORD_AUDIO.equals(permission)) this.audioCall.start();
        return true;
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            final String[] permissions,
            int[] grantResults
    ) {
        Log.d(logTag, "onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions) + " " +
                Arrays.toString(grantResults));
        // With no super call, BaseActivity's onPermissionResult and rationale dialogs do not run
        // here. An empty grantResults, as when the request is cancelled, counts as a denial; other
        // request codes are ignored.
        switch (requestCode) {
            case 2:
                // If user disallowed audio record, finish this activity
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    this.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 4);
                    this.audioCall.start();
                } else {
                    this.finish();
                }
                break;
            case 4:
                // If user disallowed storage, finish this activity
                if ((grantResults.length <= 0) || (grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
                    this.finish();
                }
                break;
        }
    }
}
