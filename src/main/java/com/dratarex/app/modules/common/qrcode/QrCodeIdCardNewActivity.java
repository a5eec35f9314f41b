/*
 * Reads an ID card through the camera scan screen it inherits from QrCodeActivity. Each decoded
 * frame passes a busy check and a 4-second throttle, then is JPEG/Base64-encoded and sent to
 * HttpApi.resolveIdCard after a delay that grows with every attempt. When the server returns
 * parsable card info, the frame is saved to the album and the file is uploaded with
 * uploadMemberCard. A successful upload finishes the activity with the card info, the file path
 * and "cancl" false. Every rejected or failed attempt sends decode_failed to captureHandler. All
 * exits by back button or back key return RESULT_OK with "cancl" true.
 */
package com.dratarex.app.modules.common.qrcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.Result;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.model.IdCardInfo;
import com.dratarex.app.modules.common.qrcode.camera.CameraManager;
import com.dratarex.app.modules.common.qrcode.decoding.CaptureHandler;
import com.dratarex.app.modules.common.qrcode.view.ViewfinderView;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.yunyidoctor.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.CustomTitleView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 身份证扫描
 */
@ContentView(R.layout.activity_common_qrcode_idcard)
@CustomTitleView(0)
public class QrCodeIdCardNewActivity extends QrCodeActivity implements SurfaceHolder.Callback {

    @ViewInject(R.id.captionview)
    private View captionView;

    @ViewInject(R.id.tv_caption)
    private TextView captionText2;
    private ImageView backButton;
    /**
     * Set by saveBitmapToAlbum in handleDecode's success path and read by uploadCardImage, which
     * must run after it.
     */
    private String savedPath;//图片路径
    /**
     * A value of 0 means no frame has arrived yet. The first frame only records the time and is
     * never submitted.
     */
    private long lastScanTime = 0;//上次提交扫描的时间
    private boolean pendingExit = false;
    private int retryCount = 1;//次数
    /**
     * Delay in seconds before each recognition request. Traced through handleDecode it is 4, 8, 16
     * and then 28 for the four submissions; at the fourth, retryCount is 4 and the activity
     * finishes.
     */
    private int retryDelaySeconds = 4;//时间
    /**
     * Set when a recognition request is scheduled and cleared on each failure path. It stays true
     * on the success path while the upload runs, so new frames are rejected throughout.
     */
    private boolean busy;//识别请求进行中
    private IdCardInfo scanResult;

    /**
     * Needs savedPath and scanResult to be set first. On a successful response, the activity
     * returns scanResult under "QRCODE_SCAN_RESULT_BITMAP" plus the path. On error or on a
     * response that fails, it clears busy, sends decode_failed and shows a toast.
     */
    private void uploadCardImage() {
        HttpApi.uploadMemberCard(savedPath, new UploadCallback<String>() {

            @Override
            public void onError(String error) {
                Log.e("TAG", error);
                showToastOnUiThread("验证失败请重试");
                busy = false;
                if (captureHandler != null)
                    captureHandler.sendEmptyMessage(R.id.decode_failed);
            }

            @Override
            public void onSuccess(final String response) {
                // ResponseParser.isSucceed alone decides success; the body is not otherwise
                // checked here.
                if (ResponseParser.isSucceed(response)) {
                    Intent intent1 = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("QRCODE_SCAN_RESULT_BITMAP", scanResult);
                    Log.e("TAG", savedPath);
                    bundle.putString("path", savedPath);
                    bundle.putBoolean("cancl", false);
                    intent1.putExtras(bundle);
                    setResult(Activity.RESULT_OK, intent1);
                    finish();
                    showToastOnUiThread("验证成功");
                } else {
                    busy = false;
                    if (captureHandler != null)
                        captureHandler.sendEmptyMessage(R.id.decode_failed);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Shows the server's "msg" field. optString gives an empty string when
                            // the field is missing, and a body that is not JSON is only logged.
                            JSONObject json;
                            try {
                                json = new JSONObject(response);
                                String msg = json.optString("msg");
                                showToastOnUiThread(msg);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                Log.e("TAG", response);
            }
        });
    }

    //将图片保存到系统图库
    public static String saveBitmapToAlbum(Context context, Bitmap bmp) {
        String path = Environment.getExternalStorageDirectory().toString();
        File dir = new File(path, "yunyi");
        if (!dir.exists()) {
            dir.mkdir();
        }
        String picName = System.currentTimeMillis() + ".jpg";
        File file = new File(dir, picName);
        final String filepath = file.getPath();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        try {
            // A MediaStore failure is only logged. The file path is still returned and the scan
            // broadcast still sent.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), picName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // 最后通知图库更新
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(file
                .getPath()))));
        Log.e("TAG", file.getPath());
        return filepath;
    }

    /**
     * Compresses to JPEG at quality 70 and encodes with Base64.DEFAULT, which wraps lines. It
     * returns null for a null bitmap or when an IOException is caught.
     */
    private String encodeBitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();

                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing a ByteArrayOutputStream has no effect, so the second close after the one in
            // the try block is harmless.
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 返回按钮
     */
    @Event(R.id.iv_back)
    private void backto(View view) {
        // A cancel is signalled by the "cancl" flag, not by the result code, which is RESULT_OK
        // here as on every exit.
        Log.e("TAG", "back");
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("cancl", true);
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    /**
     * Network callbacks can arrive off the main thread, so toasts are posted to the UI thread.
     */
    private void showToastOnUiThread(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(message);
            }
        });

    }

    @Override
    public void handleDecode(Result result, Bitmap bitmap) {
        // Allows only one recognition request at a time. Frames that arrive while one is pending
        // are rejected.
        if (busy) {
            if (captureHandler != null)
                captureHandler.sendEmptyMessage(R.id.decode_failed);
            return;
        }
        if (bitmap == null) {
            busy = false;
            if (captureHandler != null)
                captureHandler.sendEmptyMessage(R.id.decode_failed);
            return;
        }
        // Every frame that passes the busy check is encoded, including frames the throttle below
        // then rejects.
        final String encoded = encodeBitmapToBase64(bitmap);
        if (TextUtils.isEmpty(encoded)) {
            busy = false;
            if (captureHandler != null)
                captureHandler.sendEmptyMessage(R.id.decode_failed);
            return;
        }
        // 距上次提交不足4秒（或首次扫描）时不提交，继续解码
        if (System.currentTimeMillis() - lastScanTime < 4 * 1000 || lastScanTime == 0) {
            if (lastScanTime == 0) {
                lastScanTime = System.currentTimeMillis();
            }
            if (captureHandler != null)
                captureHandler.sendEmptyMessage(R.id.decode_failed);
            return;
        }
        lastScanTime = System.currentTimeMillis();
        // Set before the delayed post, so frames during the wait and the request are turned away
        // at the busy check.
        busy = true;
        // new Handler() binds to the calling thread's Looper, so handleDecode must run on a thread
        // that has one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                HttpApi.resolveIdCard(encoded, new UploadCallback<String>() {
                    @Override
                    public void onError(String error) {
                        Log.e("TAG", "onError");
                        showToastOnUiThread("验证身份证错误");
                        busy = false;
                    }

                    @Override
                    public void onFinished() {
                        Log.e("TAG", "onFinished");
                        // Sends decode_failed only when busy was cleared on a failure path. On the
                        // success path busy stays true, so no decoding resumes while the upload
                        // runs.
                        if (!busy) {
                            if (captureHandler != null)
                                captureHandler.sendEmptyMessage(R.id.decode_failed);
                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        Log.e("TAG", "onSuccess");
                        // A response that cannot be parsed into card info clears busy with no
                        // toast.
                        scanResult = ResponseParser.parseIdCardInfo(response);
                        if (scanResult != null) {
                            playBeepSoundAndVibrate();
                            inactivityTimer.onActivity();
                            // Saves the full decoded frame, not the 70-quality copy that was sent
                            // for recognition.
                            savedPath = saveBitmapToAlbum(QrCodeIdCardNewActivity.this, bitmap);
                            if (savedPath == null) {
                                showToastOnUiThread("验证失败请重试");
                                busy = false;
                            } else {
                                uploadCardImage();
                            }

                        } else {
                            busy = false;
                        }
                    }
                });
            }
        }, retryDelaySeconds * 1000);
        Log.e("TAG", retryDelaySeconds * 1000 + "---" + retryCount);
        // Checked after the request is posted, so the fourth submission is scheduled and the
        // activity then finishes with "cancl" true.
        if (retryCount >= 4) {
            Intent intent1 = new Intent();
            Bundle bundle = new Bundle();
            bundle.putBoolean("cancl", true);
            intent1.putExtras(bundle);
            setResult(Activity.RESULT_OK, intent1);
            finish();
        }
        // Grows the delay by 4 × the attempt number: 4 → 8 → 16 → 28 seconds.
        retryDelaySeconds += retryCount * 4;
        retryCount++;
    }

    /**
     * Only the first back-key event (repeat count 0) finishes with "cancl" true. The method
     * returns false for every key, including back.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:

                if (event.getRepeatCount() == 0) {
                    Log.e("TAG", "onBackPressed");
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("cancl", true);
                    intent.putExtras(bundle);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }

                return false;
        }
        return false;

    }

    /**
     * CameraManager.init must run before CameraManager.get(). hasSurface starts false, and
     * inactivityTimer is created here because handleDecode calls it on success.
     */
    @Override
    public void initViews() {
        captionText2.setText("扫描身份证");
        captionView.bringToFront();
        // 初始化 CameraManager
        CameraManager.init(getApplication());
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

        CameraManager.get().setScanType(CameraManager.ScanType.IDCARD);

        hasSurface = false;

        inactivityTimer = new CaptureHandler(this);

        // The back icon sits inside the caption view, and its listener gives the same cancel
        // result as backto.
        backButton = captionView.findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("TAG", "back");
                Intent intent1 = new Intent();
                Bundle bundle = new Bundle();
                bundle.putBoolean("cancl", true);
                intent1.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent1);
                finish();
            }
        });
    }


}
