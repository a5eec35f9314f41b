/*
 * Runs a camera QR scanner and returns the decoded text to the caller. On resume it opens the
 * camera on the preview surface, either at once or after surfaceCreated if the surface does not
 * exist yet. Once the camera driver is open, initCamera builds the CaptureActivityHandler.
 * handleDecode then receives results, beeps and vibrates, stores the text as the activity result
 * and finishes. onPause stops the handler and closes the camera, and onDestroy shuts down the
 * inactivity timer and releases the beep player.
 */
package com.dratarex.app.modules.common.qrcode;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.dratarex.app.c.ViewInjectable;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.modules.common.qrcode.camera.CameraManager;
import com.dratarex.app.modules.common.qrcode.decoding.CaptureActivityHandler;
import com.dratarex.app.modules.common.qrcode.decoding.CaptureHandler;
import com.dratarex.app.modules.common.qrcode.view.ViewfinderView;
import com.dratarex.app.util.permission.annotation.PermissionRequest;
import com.dratarex.app.yunyidoctor.R;

import java.io.IOException;
import java.util.Vector;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.CustomTitleView;
import org.xutils.view.annotation.ViewInject;

@ViewInjectable
@PermissionRequest(Manifest.permission.CAMERA)
@ContentView(R.layout.activity_common_qrcode)
@CustomTitleView(0)
public class QrCodeActivity extends BaseActivity implements SurfaceHolder.Callback {

    @ViewInject(R.id.captionview)
    private View captionView;

    @ViewInject(R.id.tv_caption)
    private TextView captionText;

    public ViewfinderView viewfinderView;
    /**
     * Tracks whether the preview surface currently exists; the surface callbacks set and clear it
     * so the camera is opened once per surface.
     */
    public boolean hasSurface;
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    /**
     * Created in initViews, told of activity on each decode, and shut down in onDestroy.
     */
    public CaptureHandler inactivityTimer;
    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    private boolean vibrate;
    /**
     * Built by initCamera after the driver opens and dropped in onPause, so null means no decoding
     * is running; subclasses post focus and failure messages to it.
     */
    protected CaptureActivityHandler captureHandler;

    // 扫描功能
    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    // 扫描功能
    public Handler getCaptureHandler() {
        return captureHandler;
    }

    // 扫描功能
    public void clearResultBitmap() {
        viewfinderView.clearResultBitmap();
    }


    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final OnCompletionListener beepCompletionListener = new OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinds so the next start() plays the beep from the beginning instead of resuming at
            // its end.
            mediaPlayer.seekTo(0);
        }
    };

    protected void playBeepSoundAndVibrate() {
        // mediaPlayer is null when the beep is disabled by the ringer mode or when loading the
        // sound failed, so only vibration happens then.
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(200L);
        }
    }

    /**
     * Prepares the beep sound played on a successful scan.
     */
    private void initBeepSound() {
        // The player is built at most once and kept across resumes until onDestroy releases it; if
        // loading throws IOException it stays null and the beep is skipped.
        if (playBeep && mediaPlayer == null) {
            // Routes the hardware volume keys to the music stream the beep plays on while this
            // screen is shown.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepCompletionListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                file.close();
                // Both channels are set to 10% of the stream volume before prepare() loads the
                // sound synchronously.
                mediaPlayer.setVolume(0.10f, 0.10f);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
    }

    @Override
    public void onPermissionResult(int permission, boolean granted) {
        if (!granted) {
            handlePermissionDenied(permission);
        }
    }

    public void handleDecode(Result result, Bitmap barcode) {
        inactivityTimer.onActivity();
        playBeepSoundAndVibrate();

        String resultString = result.getText();
        // An empty text shows a toast and sets no result, so the caller gets the platform default
        // RESULT_CANCELED; the screen finishes in both branches.
        if (resultString.equals("")) {
            Toast.makeText(this, "扫描失败!", Toast.LENGTH_SHORT).show();
        } else {
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("QRCODE_SCAN_RESULT_STRING", resultString);
            resultIntent.putExtras(bundle);
            this.setResult(RESULT_OK, resultIntent);
        }
        QrCodeActivity.this.finish();
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.getInstance().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            showToast("无法打开相机");
            return;
        } catch (RuntimeException e) {
            showToast("无法打开相机");
            return;
        }
        // If opening the driver throws, the method returns before this point, so no handler exists
        // and nothing is decoded until the next resume.
        if (captureHandler == null) {
            captureHandler = new CaptureActivityHandler(this, decodeFormats,
                    characterSet);
        }
    }

    @Override
    public void handlePermissionDenied(int permission) {
        super.handlePermissionDenied(permission);
        // Only permission code 4 shows the toast and closes the screen; other codes get the base
        // handling alone.
        if (permission == 4) {
            showToast("无法调用系统相机，请授权");
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // inactivityTimer must be set by initViews before this runs, because it is dereferenced
        // without a null check.
        inactivityTimer.shutdown();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The handler is stopped and dropped before the driver closes, and nulling it lets
        // initCamera build a fresh one on the next resume.
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        CameraManager.getInstance().closeDriver();
    }

    @Override
    public void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // When the surface survived a pause, the camera can reopen at once; otherwise
        // surfaceCreated opens it later through this callback.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        // These are never given other values in this class, so the capture handler always receives
        // null formats and character set.
        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Silent and vibrate ringer modes turn the beep off; initBeepSound then creates no player.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag stops a second open if the surface is created while already marked present.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next resume wait for surfaceCreated instead of opening the
        // camera on a destroyed surface.
        hasSurface = false;

    }

    @Override
    public void initViews() {
        captionText.setText(getResources().getString(R.string.t_qrcode));
        captionView.bringToFront();
        // 初始化 CameraManager
        CameraManager.init(getApplication());
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        // Selects QR decoding; the ID-card subclass sets its own scan type in the same place.
        CameraManager.getInstance().setScanType(CameraManager.ScanType.QR_CODE);
        hasSurface = false;
        inactivityTimer = new CaptureHandler(this);
    }
}
