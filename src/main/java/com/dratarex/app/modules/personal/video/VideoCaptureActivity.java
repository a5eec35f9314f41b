/*
 * Drives one camera and one MediaRecorder through a cycle: preview, record, stop, then a thumbnail
 * the user accepts or declines. A non-null videoPath marks a finished recording awaiting that
 * choice, and while it is set the surface and resume callbacks leave the camera closed. Stopping
 * releases recorder and camera; declining, or a failed stop, deletes the file and reopens the
 * preview. The recorder borrows the camera through unlock, and releaseRecorder locks it back
 * before the camera is reused or released.
 */
package com.dratarex.app.modules.personal.video;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.SurfaceHolder;

import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.helper.TitleBarConfig;
import com.dratarex.app.util.AppUtil;
import com.dratarex.app.util.ViewConfigBuilder;
import com.dratarex.app.util.permission.annotation.PermissionRequest;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.hyvarecording.media.VideoFilePath;
import com.dratarex.hyvarecording.media.VideoInfo;
import com.dratarex.hyvarecording.view.RecordingButtonListener;
import com.dratarex.hyvarecording.view.VideoCaptureView;

import device.camera.support.util.CameraSupport;

import java.io.File;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.CustomTitleView;
import org.xutils.view.annotation.ViewInject;

/**
 * 录制讲座视频：相机预览，点录制开始/停止，停止后显示首帧，确认后以"AUDIO_RECORD_ITEM"返回VideoInfo。
 * "com.dratarex.hyva.extracamerafacing"为true时用前置相机。视频存在AppUtil.getVideoDir()下，
 * 最长MAX_DURATION_SECONDS秒，到时自动停止。
 */
@PermissionRequest(Manifest.permission.CAMERA)
@ContentView(R.layout.activity_videocapture)
@CustomTitleView(0)
public class VideoCaptureActivity extends BaseActivity implements RecordingButtonListener, SurfaceHolder.Callback {

    public static final String EXTRA_CAMERA_FACING = "com.dratarex.hyva.extracamerafacing";
    private static final String TAG = "VideoCaptureActivity";
    /** 最长录制时间（秒） */
    private static final int MAX_DURATION_SECONDS = 10 * 60;

    @ViewInject(R.id.videocapture_view)
    private VideoCaptureView captureView;

    private Camera camera;
    private MediaRecorder recorder;
    /**
     * Set in initViews and by the view's facing switch, and read each time the camera opens or a
     * recording starts.
     */
    private boolean cameraFront;
    private boolean recording;
    /**
     * Lets onResume reopen the camera only when a preview surface exists to draw on.
     */
    private boolean surfaceReady;
    private String videoPath;
    private long recordStartTime;
    /**
     * Whole seconds between start and stop, returned as the video's length on accept.
     */
    private int recordedSeconds;

    @Override
    public TitleBarConfig getActivityHelper() {
        TitleBarConfig config = ViewConfigBuilder.createViewConfig(this);
        config.setFullScreen(true);
        return config;
    }

    @Override
    public void initViews() {
        // The extra counts only on a device with a front camera; otherwise the back camera is
        // used.
        cameraFront = getBooleanExtra(EXTRA_CAMERA_FACING, false) && CameraSupport.hasFrontCamera();
        captureView.setRecordingButtonInterface(this);
        captureView.setCameraSwitchingEnabled(CameraSupport.hasMultipleCameras());
        captureView.setCameraFacing(cameraFront);
        captureView.setTimerEnabled(true);
        captureView.setRecordingTime(MAX_DURATION_SECONDS);
        captureView.showIdleState();
        captureView.getPreviewSurfaceHolder().addCallback(this);
    }

    private int findCameraId(boolean front) {
        int facing = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        // With no camera of the wanted facing, camera 0 is used.
        return 0;
    }

    /** 打开选定的相机并在预览面上开始预览；打不开时提示并关闭页面 */
    private void openCamera() {
        // Releasing first lets this switch cameras or reopen after a decline without leaving the
        // old camera held.
        releaseCamera();
        try {
            camera = Camera.open(findCameraId(cameraFront));
            // Turns the landscape sensor image upright on a portrait screen; the file's
            // orientation is set separately by setOrientationHint.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(captureView.getPreviewSurfaceHolder());
            camera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "cannot open the camera", e);
            releaseCamera();
            showToast("无法打开相机");
            finish();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (RuntimeException e) {
                // not previewing
            }
            camera.release();
            camera = null;
        }
    }

    private void startRecording() {
        if (camera == null) {
            return;
        }
        File dir = new File(AppUtil.getVideoDir());
        dir.mkdirs();
        // Each recording gets a new file path in the video directory, which is created first if
        // missing.
        videoPath = new VideoFilePath(dir.getAbsolutePath()).getPath();
        recorder = new MediaRecorder();
        try {
            // MediaRecorder can use the camera only once it is unlocked; releaseRecorder locks it
            // again.
            camera.unlock();
            recorder.setCamera(camera);
            // MediaRecorder requires this order: sources, then profile, then output file and
            // duration, then prepare and start; out of order the calls throw
            // IllegalStateException.
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            int cameraId = findCameraId(cameraFront);
            // 480p is used when the chosen camera supports it, otherwise the lowest quality
            // profile.
            int quality = CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_480P)
                    ? CamcorderProfile.QUALITY_480P : CamcorderProfile.QUALITY_LOW;
            recorder.setProfile(CamcorderProfile.get(cameraId, quality));
            recorder.setOutputFile(videoPath);
            // The limit is in milliseconds: 600 seconds become 600000, and reaching it fires the
            // info listener, which stops as if the user had.
            recorder.setMaxDuration(MAX_DURATION_SECONDS * 1000);
            // The front camera is mirrored, so its picture is turned the other way.
            recorder.setOrientationHint(cameraFront ? 270 : 90);
            recorder.setPreviewDisplay(captureView.getPreviewSurfaceHolder().getSurface());
            recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        stopRecording();
                    }
                }
            });
            recorder.prepare();
            recorder.start();
            recording = true;
            recordStartTime = SystemClock.elapsedRealtime();
            captureView.showRecordingState();
        } catch (Exception e) {
            Log.e(TAG, "cannot start recording", e);
            releaseRecorder();
            // The failed attempt's file is removed and videoPath cleared, so the surface and
            // resume callbacks treat the screen as idle.
            new File(videoPath).delete();
            videoPath = null;
            showToast("无法开始录制");
        }
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.reset();
            recorder.release();
            recorder = null;
        }
        if (camera != null) {
            try {
                // Taking the camera back from the recorder lets the preview and release calls work
                // on it again.
                camera.lock();
            } catch (RuntimeException e) {
                // already locked
            }
        }
    }

    /** 停止录制，显示视频首帧等待确认；录制失败（太短等）时删掉文件回到预览 */
    private void stopRecording() {
        if (!recording) {
            return;
        }
        // Cleared first, so a second call from the max-duration listener or onPause returns at
        // once.
        recording = false;
        boolean saved = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() fails when no data was recorded
            saved = false;
        }
        // Truncated to whole seconds: a recording of 65.9 seconds is stored as 65.
        recordedSeconds = (int) ((SystemClock.elapsedRealtime() - recordStartTime) / 1000);
        releaseRecorder();
        // The camera stays closed while the thumbnail is shown, reopening only on decline or a
        // failed recording.
        releaseCamera();
        if (!saved || videoPath == null || !new File(videoPath).exists()) {
            if (videoPath != null) {
                new File(videoPath).delete();
            }
            videoPath = null;
            captureView.showIdleState();
            openCamera();
            return;
        }
        // The thumbnail is a frame decoded from the saved file, shown for the accept or decline
        // choice.
        Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        captureView.showCapturedPreview(thumbnail);
    }

    @Override
    public void onRecordClick() {
        if (recording) {
            stopRecording();
        } else {
            startRecording();
        }
    }

    @Override
    public void onAcceptClick() {
        // Without a finished recording there is nothing to return.
        if (videoPath == null) {
            return;
        }
        File file = new File(videoPath);
        VideoInfo info = new VideoInfo();
        info.setFullPath(videoPath);
        info.setFileSize(file.length());
        info.setTime(recordedSeconds);
        Intent data = new Intent();
        // The same result key is used by VideoChoiceActivity, so callers read both results the
        // same way.
        putSerializableExtra(data, "AUDIO_RECORD_ITEM", info);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onDeclineClick() {
        if (videoPath != null) {
            new File(videoPath).delete();
            videoPath = null;
        }
        captureView.showIdleState();
        openCamera();
    }

    @Override
    public void onCameraFacingChanged(boolean cameraFront) {
        // Switching is refused while recording, since the recorder holds the current camera.
        if (recording) {
            return;
        }
        this.cameraFront = cameraFront;
        openCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        // While a recording awaits accept or decline the camera stays closed, so a recreated
        // surface does not restart the preview.
        if (videoPath == null) {
            openCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A surface that outlived the pause sends no new surfaceCreated, so the camera is reopened
        // here instead.
        if (surfaceReady && camera == null && videoPath == null) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        // An unfinished recording is dropped when the screen goes away.
        if (recording) {
            // If that recording fails, stopRecording reopens the camera, and the release calls
            // below close it again; otherwise they release whatever is still open.
            stopRecording();
        }
        releaseRecorder();
        releaseCamera();
        super.onPause();
    }
}
