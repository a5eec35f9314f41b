/*
 * Answers camera questions from the device's camera count and the facing of each camera.
 */
package device.camera.support.util;

import android.hardware.Camera;

/**
 * 本机摄像头情况（录像、拍照选择前后摄像头用）
 */
public class CameraSupport {

    public static boolean hasMultipleCameras() {
        return Camera.getNumberOfCameras() > 1;
    }

    public static boolean hasFrontCamera() {
        // One CameraInfo is reused, filled in turn for each camera index until a front-facing one
        // is found.
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return true;
            }
        }
        return false;
    }
}
