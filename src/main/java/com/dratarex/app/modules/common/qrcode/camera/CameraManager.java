/*
 * Singleton, created by init with the application context, that owns the scanning camera.
 * openDriver opens it, measures the portrait screen, picks the supported preview size closest to
 * the screen and sets focus and orientation; startPreview and stopPreview follow. The decode loop
 * then asks for one frame at a time with requestPreviewFrame and one focus cycle at a time with
 * requestAutoFocus; each callback sends a single message and clears its handler. getFramingRect
 * and getFramingRectInPreview compute and cache the scan window per scan type, and setScanType and
 * closeDriver clear that cache.
 */
package com.dratarex.app.modules.common.qrcode.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

/**
 * 扫码用的相机：打开后置相机并把预览显示在竖屏的SurfaceView上，按扫描类型给出取景框，
 * 把预览帧和自动对焦结果以消息发给解码循环（CaptureActivityHandler）。
 * 预览在竖屏下旋转90度显示，预览帧仍是横向的，解码前由解码线程转成竖向。
 */
public final class CameraManager {

    private static final String TAG = "CameraManager";
    /** 两次自动对焦之间的间隔 */
    private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

    /** 扫描类型：二维码（方框）、条码（扁长框）、身份证（证件比例的框，整帧图片交给页面） */
    public enum ScanType {
        QR_CODE, BAR_CODE, IDCARD
    }

    /**
     * Null until init; get and getInstance both return it.
     */
    private static CameraManager cameraManager;

    private final Context context;
    private Camera camera;
    /**
     * Guards start and stop so each runs once per state change; frame and focus requests are
     * ignored unless preview is on.
     */
    private boolean previewing;
    private ScanType scanType = ScanType.QR_CODE;
    /** 竖屏屏幕尺寸 */
    private Point screenResolution;
    /** 相机预览尺寸（相机方向，横向：x为长边） */
    private Point cameraResolution;
    private Rect framingRect;
    private Rect framingRectInPreview;

    /**
     * Handler and message code for the pending one-shot frame request; null when none is pending.
     */
    private Handler previewHandler;
    private int previewMessage;
    private Handler autoFocusHandler;
    private int autoFocusMessage;

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // One frame per request: the handler is cleared so the next frame waits for the
            // next requestPreviewFrame.
            Handler handler = previewHandler;
            if (cameraResolution != null && handler != null) {
                // arg1 and arg2 come from cameraResolution, which is landscape, so arg1 is the
                // long side.
                Message message = handler.obtainMessage(previewMessage, cameraResolution.x,
                        cameraResolution.y, data);
                message.sendToTarget();
                previewHandler = null;
            }
        }
    };

    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // The focus result is sent back after a pause, so focusing repeats every interval
            // while the handler asks for it.
            Handler handler = autoFocusHandler;
            if (handler != null) {
                // obj is the boxed success flag.
                Message message = handler.obtainMessage(autoFocusMessage, success);
                handler.sendMessageDelayed(message, AUTO_FOCUS_INTERVAL_MS);
                autoFocusHandler = null;
            }
        }
    };

    private CameraManager(Context context) {
        this.context = context;
    }

    /** 用应用的Context建立唯一的实例，已建立时不变 */
    public static void init(Context context) {
        if (cameraManager == null) {
            // Later calls with any context keep the first instance.
            cameraManager = new CameraManager(context.getApplicationContext());
        }
    }

    /** init之前为null */
    public static CameraManager get() {
        return cameraManager;
    }

    public static CameraManager getInstance() {
        return cameraManager;
    }

    public ScanType getScanType() {
        return scanType;
    }

    /** 换扫描类型时取景框重算 */
    public void setScanType(ScanType scanType) {
        this.scanType = scanType;
        // Cleared so the next getFramingRect call rebuilds them for the new type.
        this.framingRect = null;
        this.framingRectInPreview = null;
    }

    /**
     * 打开相机并把预览接到holder上；已经打开时只重新接上。相机打不开时抛IOException。
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            // Camera.open() with no argument opens the first back-facing camera and returns null
            // if the device has none.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("没有可用的相机");
            }
            camera.setPreviewDisplay(holder);
            // Must come before setDesiredCameraParameters, which reads the cameraResolution set
            // here.
            initFromCameraParameters(camera);
            setDesiredCameraParameters(camera);
        } else {
            // Reattaching to a new holder keeps the earlier size and parameters.
            camera.setPreviewDisplay(holder);
        }
    }

    public void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
            // The rects are dropped, but screenResolution and cameraResolution stay until the next
            // open recomputes them.
            framingRect = null;
            framingRectInPreview = null;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
        // Cleared even when preview was off, so a callback still in flight sends nothing.
        previewHandler = null;
        autoFocusHandler = null;
    }

    /** 下一帧预览以message(arg1=宽, arg2=高, obj=NV21数据)发给handler */
    public void requestPreviewFrame(Handler handler, int message) {
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = message;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /** 对焦完成后隔一段时间以message发给handler */
    public void requestAutoFocus(Handler handler, int message) {
        if (camera != null && previewing) {
            autoFocusHandler = handler;
            autoFocusMessage = message;
            try {
                camera.autoFocus(autoFocusCallback);
            } catch (RuntimeException e) {
                // Some cameras cannot focus; scanning goes on without it.
                Log.w(TAG, "autoFocus failed", e);
                // Cleared because no focus result will come for this request.
                autoFocusHandler = null;
            }
        }
    }

    /**
     * 屏幕（竖屏）上的取景框，ViewfinderView按它画遮罩。二维码为屏宽5/8的正方形，
     * 条码为屏宽7/8、高1/4屏宽的扁框，身份证为屏宽7/8、证件比例（85.6×54）的框；都居中。
     * 相机还没打开时为null。
     */
    public Rect getFramingRect() {
        if (framingRect == null) {
            if (screenResolution == null) {
                return null;
            }
            int screenWidth = screenResolution.x;
            int screenHeight = screenResolution.y;
            int width;
            int height;
            if (scanType == ScanType.BAR_CODE) {
                width = screenWidth * 7 / 8;
                height = screenWidth / 4;
            } else if (scanType == ScanType.IDCARD) {
                width = screenWidth * 7 / 8;
                // Worked numbers for a 1080x1920 screen: QR gives 675x675 at left 202, top 415;
                // bar code gives 945x270 at left 67, top 550; ID card gives 945x593 (945*54/86) at
                // left 67, top 442.
                height = width * 54 / 86;
            } else {
                width = screenWidth * 5 / 8;
                height = width;
            }
            int left = (screenWidth - width) / 2;
            // The spare width is split evenly; vertically a third of the spare height goes above
            // the box and two thirds below.
            int top = (screenHeight - height) / 3;
            framingRect = new Rect(left, top, left + width, top + height);
        }
        return framingRect;
    }

    /**
     * 取景框换算到竖向预览帧（宽为相机短边，高为相机长边）的坐标，解码只看这一块。
     */
    public Rect getFramingRectInPreview() {
        if (framingRectInPreview == null) {
            Rect rect = getFramingRect();
            if (rect == null || cameraResolution == null) {
                return null;
            }
            // Copied so the screen-space rect cached in framingRect is not scaled in place.
            rect = new Rect(rect);
            // The long camera side becomes the height, matching the frame after it is turned
            // upright.
            int previewWidth = cameraResolution.y;
            int previewHeight = cameraResolution.x;
            rect.left = rect.left * previewWidth / screenResolution.x;
            rect.right = rect.right * previewWidth / screenResolution.x;
            rect.top = rect.top * previewHeight / screenResolution.y;
            // Example: screen 1080x1920 and camera 1280x720 map the QR rect (202,415)-(877,1090)
            // to (134,276)-(584,726) after integer division.
            rect.bottom = rect.bottom * previewHeight / screenResolution.y;
            framingRectInPreview = rect;
        }
        return framingRectInPreview;
    }

    private void initFromCameraParameters(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        // Display width and height are taken as the portrait screen size.
        screenResolution = new Point(display.getWidth(), display.getHeight());
        // The camera is landscape, so it is matched against the screen with its sides swapped.
        Point screenInCamera = new Point(Math.max(screenResolution.x, screenResolution.y),
                Math.min(screenResolution.x, screenResolution.y));
        cameraResolution = findBestPreviewSize(parameters, screenInCamera);
    }

    private Point findBestPreviewSize(Camera.Parameters parameters, Point target) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        Camera.Size current = parameters.getPreviewSize();
        if (sizes == null || sizes.isEmpty()) {
            // With no list, the camera's current size is used, or the target itself if that is
            // missing too.
            return current != null ? new Point(current.width, current.height) : new Point(target);
        }
        Camera.Size best = null;
        long bestDiff = Long.MAX_VALUE;
        for (Camera.Size size : sizes) {
            long diff = Math.abs(size.width - target.x) + Math.abs(size.height - target.y);
            // For target 1920x1080, 1280x720 scores 640+360=1000 and 1920x1088 scores 8, so
            // 1920x1088 wins; on a tie the earlier size is kept because the comparison is strict.
            if (diff < bestDiff) {
                bestDiff = diff;
                best = size;
            }
        }
        return new Point(best.width, best.height);
    }

    private void setDesiredCameraParameters(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Auto focus is set only when supported; otherwise the camera keeps its default mode, and
        // a failing requestAutoFocus is skipped.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        try {
            // A rejected parameter set is only logged; opening still continues.
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            Log.w(TAG, "setParameters failed", e);
        }
        // 竖屏显示
        camera.setDisplayOrientation(90);
    }
}
