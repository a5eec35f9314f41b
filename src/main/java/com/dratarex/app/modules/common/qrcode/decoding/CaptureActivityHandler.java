/*
 * Runs a scan loop between the main thread and one decoding thread. The main-thread handler asks
 * the camera for a single preview frame addressed to the decoding thread's handler. That handler
 * either decodes the frame or crops it, then posts decode_succeeded or decode_failed back. A
 * failure requests the next frame, so one frame is in flight at a time, and a success pauses the
 * loop until restart_preview arrives. The state field gates auto focus and restarts, and
 * quitSynchronously ends the thread and drops pending replies.
 */
package com.dratarex.app.modules.common.qrcode.decoding;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;
import com.dratarex.app.modules.common.qrcode.QrCodeActivity;
import com.dratarex.app.modules.common.qrcode.camera.CameraManager;
import com.dratarex.app.modules.common.qrcode.view.ResultPointForwarder;
import com.dratarex.app.yunyidoctor.R;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * 扫码页的解码循环（主线程一侧）：开预览，向相机要一帧交给解码线程；解码失败（decode_failed）再要下一帧，
 * 解码成功（decode_succeeded）把结果和取景框内的图片交给页面的handleDecode。
 * 页面可以发decode_failed让循环继续，发auto_focus重新对焦。二维码和条码用ZXing解码；
 * 身份证类型不解码，每一帧都把取景框内的图片交给页面（结果为null）。
 */
public final class CaptureActivityHandler extends Handler {

    private static final String TAG = "CaptureActivityHandler";
    private static final String BARCODE_BITMAP = "barcode_bitmap";

    /**
     * PREVIEW means a frame has been requested and its reply is awaited; SUCCESS means the loop is
     * paused on a result; DONE is set only by quitSynchronously.
     */
    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final QrCodeActivity activity;
    private final DecodeThread decodeThread;
    private State state;

    public CaptureActivityHandler(QrCodeActivity activity, Vector<BarcodeFormat> decodeFormats,
                                  String characterSet) {
        this.activity = activity;
        decodeThread = new DecodeThread(this, decodeFormats, characterSet,
                new ResultPointForwarder(activity.getViewfinderView()));
        decodeThread.start();
        // Starting in SUCCESS is what lets the restartPreviewAndDecode call below pass its guard
        // and request the first frame.
        state = State.SUCCESS;
        // 开始预览和解码
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.auto_focus) {
            // Focusing goes on only while frames are being decoded.
            if (state == State.PREVIEW) {
                CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
            }
        } else if (message.what == R.id.restart_preview) {
            restartPreviewAndDecode();
        } else if (message.what == R.id.decode_succeeded) {
            // Leaving PREVIEW pauses the loop: no new frame is requested and the next auto_focus
            // callback stops refocusing, until restart_preview moves the state back.
            state = State.SUCCESS;
            Bundle bundle = message.getData();
            Bitmap barcode = bundle == null ? null : (Bitmap) bundle.getParcelable(BARCODE_BITMAP);
            // For the ID card type the Result is null, so the page receives only the cropped
            // bitmap.
            activity.handleDecode((Result) message.obj, barcode);
        } else if (message.what == R.id.decode_failed) {
            // 继续解码下一帧
            state = State.PREVIEW;
            // Requesting one frame addressed to the decoding thread keeps a single frame in
            // flight; that frame's reply drives the next step.
            CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
        }
    }

    /** 停止预览和解码线程；之后这个handler不再使用 */
    public void quitSynchronously() {
        // Set first so an auto_focus callback arriving later no longer requests focusing.
        state = State.DONE;
        CameraManager.get().stopPreview();
        // The decoding thread handles quit by marking its handler stopped and quitting its looper.
        Message quit = Message.obtain(decodeThread.getHandler(), R.id.quit);
        quit.sendToTarget();
        try {
            // Waits at most 500 ms for the thread to end, so closing the page cannot hang on a
            // slow decode.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // continue
        }
        // Replies the decoding thread posted before it stopped are dropped, so the page gets no
        // handleDecode call after quitting.
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
        removeMessages(R.id.auto_focus);
    }

    private void restartPreviewAndDecode() {
        // The guard makes a restart while already in PREVIEW do nothing, which keeps at most one
        // frame request outstanding.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
            CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
            activity.clearResultBitmap();
        }
    }

    /** 解码线程：有自己的Looper，getHandler等到线程起来后才返回 */
    private static final class DecodeThread extends Thread {

        private final CaptureActivityHandler captureHandler;
        private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        /**
         * Opened once run() has created the handler; the count-down also makes the handler written
         * on the decoding thread visible to the thread waiting in getHandler.
         */
        private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
        private Handler handler;

        DecodeThread(CaptureActivityHandler captureHandler, Vector<BarcodeFormat> decodeFormats,
                     String characterSet, ResultPointCallback resultPointCallback) {
            this.captureHandler = captureHandler;
            // EnumSet.copyOf throws on an empty collection that is not an EnumSet, so an empty
            // Vector takes the default branch; with scan type BAR_CODE that yields the nine
            // one-dimensional formats.
            if (decodeFormats == null || decodeFormats.isEmpty()) {
                // Without formats from the page, the scan type decides: QR codes, or the
                // one-dimensional codes for bar code scanning.
                if (CameraManager.get().getScanType() == CameraManager.ScanType.BAR_CODE) {
                    hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(
                            BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
                            BarcodeFormat.CODABAR, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
                            BarcodeFormat.ITF, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E));
                } else {
                    hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
                }
            } else {
                hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.copyOf(decodeFormats));
            }
            if (characterSet != null) {
                hints.put(DecodeHintType.CHARACTER_SET, characterSet);
            }
            // ZXing reports candidate points found while decoding through this callback, here
            // forwarded to the page's viewfinder view.
            hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
        }

        Handler getHandler() {
            try {
                // Blocks the caller, usually the main thread, until run() has built the handler;
                // an interrupt ends the wait early and returns whatever the field holds.
                handlerInitLatch.await();
            } catch (InterruptedException e) {
                // continue
            }
            return handler;
        }

        @Override
        public void run() {
            // The looper must exist first, since a Handler built without a looper argument binds
            // to the current thread's looper.
            Looper.prepare();
            handler = new DecodeHandler(captureHandler, hints);
            handlerInitLatch.countDown();
            // Blocks until quit stops the looper; run() then returns and the thread ends.
            Looper.loop();
        }
    }

    /** 在解码线程上处理一帧：decode解码，quit结束线程 */
    private static final class DecodeHandler extends Handler {

        private final CaptureActivityHandler captureHandler;
        private final MultiFormatReader multiFormatReader;
        /**
         * Once false, every later message, including queued frames, is ignored.
         */
        private boolean running = true;

        DecodeHandler(CaptureActivityHandler captureHandler, Map<DecodeHintType, Object> hints) {
            this.captureHandler = captureHandler;
            this.multiFormatReader = new MultiFormatReader();
            this.multiFormatReader.setHints(hints);
        }

        @Override
        public void handleMessage(Message message) {
            if (!running) {
                return;
            }
            if (message.what == R.id.decode) {
                // arg1 and arg2 carry the frame's width and height in the camera's landscape
                // orientation.
                decode((byte[]) message.obj, message.arg1, message.arg2);
            } else if (message.what == R.id.quit) {
                running = false;
                Looper.myLooper().quit();
            }
        }

        /**
         * 相机帧是横向的，先转成竖向再取取景框那一块。二维码、条码交给ZXing；
         * 身份证直接把取景框内的彩色图片交回。
         */
        private void decode(byte[] data, int width, int height) {
            Rect rect = CameraManager.get().getFramingRectInPreview();
            // Without a frame or a framing rect nothing can be cropped, so a failure reply keeps
            // the loop asking for frames.
            if (data == null || rect == null) {
                Message.obtain(captureHandler, R.id.decode_failed).sendToTarget();
                return;
            }
            if (CameraManager.get().getScanType() == CameraManager.ScanType.IDCARD) {
                Bitmap bitmap = cropFrame(data, width, height, rect);
                // A null bitmap means the rect lies outside the frame or the buffer is too short,
                // and the loop asks for another frame.
                sendResult(bitmap == null ? R.id.decode_failed : R.id.decode_succeeded, null, bitmap);
                return;
            }

            // Only the luminance plane, the first width*height bytes, is rotated; barcode decoding
            // needs no chroma.
            byte[] rotatedData = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Camera pixel (x, y) lands at row x, column height-1-y of an image height
                    // pixels wide; for width 4 and height 2, pixel (0, 0) goes to index 1 and
                    // pixel (3, 1) to index 6.
                    rotatedData[x * height + height - y - 1] = data[x + y * width];
                }
            }
            int rotatedWidth = height;
            int rotatedHeight = width;

            Result rawResult = null;
            PlanarYUVLuminanceSource source = null;
            try {
                // The framing rect is read in upright coordinates; a rect reaching outside
                // rotatedWidth by rotatedHeight makes this constructor throw
                // IllegalArgumentException, handled below.
                source = new PlanarYUVLuminanceSource(rotatedData, rotatedWidth, rotatedHeight,
                        rect.left, rect.top, rect.width(), rect.height(), false);
                BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
                rawResult = multiFormatReader.decodeWithState(bitmap);
            } catch (ReaderException re) {
                // 这一帧没有码
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "frame does not hold the framing rect", e);
            } finally {
                // Resetting after every attempt, success or not, clears the reader's per-frame
                // state before the next frame.
                multiFormatReader.reset();
            }

            if (rawResult != null) {
                // The thumbnail covers only the cropped region; source is non-null here because
                // rawResult is set only after it was built.
                int[] pixels = source.renderThumbnail();
                Bitmap thumbnail = Bitmap.createBitmap(pixels, source.getThumbnailWidth(),
                        source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
                sendResult(R.id.decode_succeeded, rawResult, thumbnail);
            } else {
                Message.obtain(captureHandler, R.id.decode_failed).sendToTarget();
            }
        }

        private void sendResult(int what, Result result, Bitmap bitmap) {
            // The Result goes in obj, and the bitmap travels in a bundle under BARCODE_BITMAP,
            // which the main-thread handler reads back.
            Message message = Message.obtain(captureHandler, what, result);
            if (bitmap != null) {
                Bundle bundle = new Bundle();
                bundle.putParcelable(BARCODE_BITMAP, bitmap);
                message.setData(bundle);
            }
            message.sendToTarget();
        }

        /**
         * 把NV21帧转成竖向的彩色图片，只取取景框那一块（框超出帧的部分不取）；取不到时为null
         */
        private Bitmap cropFrame(byte[] data, int width, int height, Rect rect) {
            // Upright, the frame is height wide and width high: upright (px, py) is the camera's
            // (py, height - 1 - px).
            int left = Math.max(0, rect.left);
            int top = Math.max(0, rect.top);
            // Clamping to height and width keeps the crop inside the upright frame; width 640,
            // height 480 and rect (40, 100, 440, 500) give cropWidth 400 and cropHeight 400.
            int cropWidth = Math.min(rect.right, height) - left;
            int cropHeight = Math.min(rect.bottom, width) - top;
            // The buffer must hold the luminance plane plus the half-size chroma plane, e.g. 640 *
            // 480 * 3 / 2 = 460800 bytes.
            if (cropWidth <= 0 || cropHeight <= 0 || data.length < width * height * 3 / 2) {
                return null;
            }
            int[] pixels = new int[cropWidth * cropHeight];
            for (int py = 0; py < cropHeight; py++) {
                for (int px = 0; px < cropWidth; px++) {
                    int x = top + py;
                    int y = height - 1 - (left + px);
                    // Luminance below 16 is clamped to 0 so the Y term of the products below is
                    // never negative.
                    int lum = Math.max(0, (data[x + y * width] & 0xff) - 16);
                    // Chroma follows the luminance plane, one row per two luminance rows, with V
                    // and U interleaved; clearing the lowest bit of x picks the pair two
                    // neighbouring pixels share.
                    int uv = width * height + (y >> 1) * width + (x & ~1);
                    int v = (data[uv] & 0xff) - 128;
                    int u = (data[uv + 1] & 0xff) - 128;
                    int y1192 = 1192 * lum;
                    // Each channel is clamped to 0..262143, an 18-bit range, so the shifts below
                    // take its top 8 bits without spilling into other channels.
                    int r = Math.min(262143, Math.max(0, y1192 + 1634 * v));
                    int g = Math.min(262143, Math.max(0, y1192 - 833 * v - 400 * u));
                    int b = Math.min(262143, Math.max(0, y1192 + 2066 * u));
                    // Bits 10 to 17 of each clamped value form the channel byte: r shifted left 6,
                    // g right 2 and b right 10 land in the red, green and blue bytes under an
                    // opaque alpha.
                    pixels[py * cropWidth + px] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
                }
            }
            return Bitmap.createBitmap(pixels, cropWidth, cropHeight, Bitmap.Config.ARGB_8888);
        }
    }
}
