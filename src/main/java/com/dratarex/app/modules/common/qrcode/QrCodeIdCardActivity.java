/*
 * Reuses the parent's camera lifecycle but switches the scan type to ID cards and replaces
 * handleDecode. Instead of reading decoded text, it JPEG-compresses the captured frame,
 * Base64-encodes it and uploads it to the server for parsing. Uploads are limited to one at a time
 * and at most one every 4000 ms. A parsed IdCardInfo becomes the activity result. Every rejected
 * or failed frame sends decode_failed to the capture handler so scanning goes on.
 */
package com.dratarex.app.modules.common.qrcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.Result;
import com.dratarex.app.model.IdCardInfo;
import com.dratarex.app.modules.common.qrcode.camera.CameraManager;
import com.dratarex.app.modules.common.qrcode.decoding.CaptureHandler;
import com.dratarex.app.modules.common.qrcode.view.ViewfinderView;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.CustomTitleView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_common_qrcode_idcard)
@CustomTitleView(0)
public class QrCodeIdCardActivity extends QrCodeActivity implements SurfaceHolder.Callback {

    /**
     * The parent's caption fields are private, so this class injects and uses its own.
     */
    @ViewInject(R.id.tv_caption)
    private TextView captionText;

    @ViewInject(R.id.captionview)
    private View captionView;

    /**
     * True while an upload is in flight; cleared on an upload error or an unparsed response, and
     * left true after a success because the screen then finishes.
     */
    private boolean isDecoding;

    /**
     * Zero means no frame has been seen yet; otherwise it holds the time of the last accepted
     * upload or of the first frame.
     */
    private long lastDecodeTime = 0;

    /**
     * Returns null for a null bitmap or when writing throws IOException; the caller treats null or
     * empty as a failed frame.
     */
    private String encodeBitmapToBase64(Bitmap bitmap) {
        String base64Data = null;
        if (bitmap != null) {
            ByteArrayOutputStream baos = null;
            try {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();

                // Base64.DEFAULT inserts line breaks into long output, so the uploaded string is
                // wrapped text.
                base64Data = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (baos != null) {
                        baos.flush();
                        baos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return base64Data;
    }

    @Event(R.id.rl_focus)
    private void rlFocus(View view) {
        // Tapping the focus area asks the capture handler to run auto focus, but only while a
        // handler exists.
        if (captureHandler != null)
            captureHandler.sendEmptyMessage(R.id.auto_focus);
    }

    @Override
    public void handleDecode(Result result, Bitmap barcode) {
        // While an upload is pending, every new frame is rejected at once instead of being
        // encoded.
        if (isDecoding) {
            if (captureHandler != null)
                captureHandler.sendEmptyMessage(R.id.decode_failed);
            return;
        } else if (barcode != null) {
            // 将码的图片上传服务器进行解析
            String base64 = encodeBitmapToBase64(barcode);
            if (!TextUtils.isEmpty(base64)) {
                // only upload when at least 4000ms passed since the previous frame was recorded
                // 防止调用频率太快
                if ((System.currentTimeMillis() - lastDecodeTime >= 4000 && lastDecodeTime != 0)) {
                    lastDecodeTime = System.currentTimeMillis();
                } else {
                    if (lastDecodeTime == 0)
                        lastDecodeTime = System.currentTimeMillis();
                    if (captureHandler != null)
                        captureHandler.sendEmptyMessage(R.id.decode_failed);
                    return;
                }

                isDecoding = true;
                HttpApi.resolveIdCard(base64, new UploadCallback<String>() {
                    @Override
                    public void onError(String ex) {
                        isDecoding = false;
                    }

                    @Override
                    public void onSuccess(String response) {
                        IdCardInfo idCardInfo = ResponseParser.parseIdCardInfo(response);
                        if (idCardInfo != null) {
                            playBeepSoundAndVibrate();
                            inactivityTimer.onActivity();

                            Intent resultIntent = new Intent();
                            Bundle bundle = new Bundle();
                            // The parsed IdCardInfo is returned under this key as a Serializable.
                            bundle.putSerializable("QRCODE_SCAN_RESULT_BITMAP", idCardInfo);
                            resultIntent.putExtras(bundle);
                            QrCodeIdCardActivity.this.setResult(RESULT_OK, resultIntent);
                            QrCodeIdCardActivity.this.finish();
                        } else {
                            isDecoding = false;
                        }
                    }

                    @Override
                    public void onFinished() {
                        // isDecoding is still true only after a successful parse, so decode_failed
                        // is sent only when the upload failed or its response could not be parsed.
                        if (!isDecoding)
                            if (captureHandler != null)
                                captureHandler.sendEmptyMessage(R.id.decode_failed);
                    }
                });
                return;
            } else {
                isDecoding = false;
                if (captureHandler != null)
                    captureHandler.sendEmptyMessage(R.id.decode_failed);
                return;
            }
        }
        // A null frame bitmap ends here and counts as a failed frame.
        isDecoding = false;
        if (captureHandler != null)
            captureHandler.sendEmptyMessage(R.id.decode_failed);
    }

    @Override
    public void initViews() {
        captionText.setText("扫描身份证");
        captionView.bringToFront();
        // 初始化 CameraManager
        CameraManager.init(getApplication());
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        // Selects ID-card scanning in place of the parent's QR mode; everything else mirrors the
        // parent's initViews.
        CameraManager.getInstance().setScanType(CameraManager.ScanType.IDCARD);
        hasSurface = false;
        inactivityTimer = new CaptureHandler(this);
    }
}
