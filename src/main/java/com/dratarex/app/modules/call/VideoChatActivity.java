/*
 * Adds a local camera preview to the voice call flow inherited from AudioChatActivity. The camera
 * is opened only once the SurfaceView's surface exists, through onContentLaidOut or
 * surfaceCreated, and is released on surface loss, pause and call teardown; onResume reopens it if
 * the surface is still there. surfaceReady and camera are the shared state that keeps these paths
 * from opening the camera before its surface exists.
 */
package com.dratarex.app.modules.call;

import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.dratarex.app.yunyidoctor.R;

import device.camera.support.util.CameraSupport;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.CustomTitleView;

/**
 * 视频通话：呼叫、接听、计时、静音、免提和挂断与语音通话（AudioChatActivity）相同，
 * 另外在小窗里显示本机相机（默认前置）的画面，可切换前后相机；对方一侧显示其头像和名字。
 * 参数与AudioChatActivity相同（KEY_NEEDSHOWUSER_*、KEY_BASECALL_TIMELIMITS、ecHANEL、KEY_BOOLEAN_USECALLTO）。
 */
@ContentView(R.layout.activity_chat_video)
@CustomTitleView(0)
public class VideoChatActivity extends AudioChatActivity implements SurfaceHolder.Callback {

    private static final String TAG = "VideoChatActivity";

    private SurfaceView localPreview;
    private Camera camera;
    private boolean cameraFront = true;
    private boolean surfaceReady = false;

    @Override
    protected void onContentLaidOut() {
        super.onContentLaidOut();
        // Starts on the back camera when the device has no front one.
        cameraFront = CameraSupport.hasFrontCamera();
        localPreview = (SurfaceView) findViewById(R.id.sv_local_video);
        localPreview.getHolder().addCallback(this);
        // Covers a surface that is already valid when the callback is added; otherwise
        // surfaceCreated opens the camera later.
        if (localPreview.getHolder().getSurface() != null && localPreview.getHolder().getSurface().isValid()) {
            surfaceReady = true;
            openCamera();
        }
    }

    @Override
    protected int talkType() {
        return 1;
    }

    @Override
    protected void onCallDestroy() {
        // The camera is released before the base class tears down the call.
        releaseCamera();
        super.onCallDestroy();
    }

    /** 切换前后相机，只有一个相机时不变 */
    public void onSwitchCameraClicked(View view) {
        if (!CameraSupport.hasMultipleCameras()) {
            return;
        }
        // Each tap flips the facing and reopens, since openCamera releases the current camera
        // first.
        cameraFront = !cameraFront;
        openCamera();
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
        // No camera with the wanted facing: falls back to camera 0.
        return 0;
    }

    private void openCamera() {
        releaseCamera();
        // Before the surface exists nothing is opened; surfaceCreated calls back in later.
        if (!surfaceReady || Camera.getNumberOfCameras() == 0) {
            return;
        }
        try {
            camera = Camera.open(findCameraId(cameraFront));
            // Preview turned 90 degrees for the portrait layout, whatever the device's rotation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(localPreview.getHolder());
            camera.startPreview();
        } catch (Exception e) {
            // Without a camera the call goes on with voice only.
            Log.e(TAG, "cannot open the camera", e);
            releaseCamera();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            try {
                // stopPreview can throw if the preview never started; release still runs.
                camera.stopPreview();
            } catch (RuntimeException e) {
                // not previewing
            }
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        releaseCamera();
    }

    @Override
    protected void onPause() {
        // The camera is given up while paused; onResume opens it again if the surface survived.
        releaseCamera();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (surfaceReady && camera == null) {
            openCamera();
        }
    }
}
