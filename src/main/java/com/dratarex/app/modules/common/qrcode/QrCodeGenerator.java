/*
 * Encodes text into a QR code with ZXing and saves it as a PNG file. The code is drawn as
 * dark-grey modules on white, and a logo can be stamped on a white rounded pad in the centre.
 * generateQrCodeFile drives the whole flow and reports through GenerateCallback. overlayLogo
 * builds the logo composite and uses roundCorners to clip the logo's corners. All members are
 * static and share no state.
 */
package com.dratarex.app.modules.common.qrcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * 保存二维码到本地
 */

public class QrCodeGenerator {
    /**
     * 四角圆角处理
     * @param bitmap 原bitmap数据
     * @param roundPx 圆角的度数，数值越大，圆角越大
     */
    public  static Bitmap roundCorners(Bitmap bitmap, int roundPx) {
        // The output is ARGB_8888 so that pixels outside the rounded mask can stay fully
        // transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);
        final int color = 0xff424242;// 遮罩的颜色
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx2 = roundPx;
        paint.setAntiAlias(true);// 防止边缘的锯齿
        // Clears the canvas to transparent, so that after the SRC_IN step nothing remains outside
        // the mask.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // 底层画一圆角矩形，作为圆角遮罩
        canvas.drawRoundRect(rectF, roundPx2, roundPx2, paint);
        // Under SRC_IN, the bitmap drawn next keeps only the pixels where the opaque mask lies and
        // takes its own colours, so the mask colour never shows in the output.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        //绘制区域交集处的源图像，而交集之外的完全透明
        //设置画布所在位置 ,相当于一个模板，底层圆角矩形框之内的框框，会显示画布对应位置的图案
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Returns null if qrcode is null or zero-sized, or if drawing throws. Returns qrcode itself if
     * the logo is null or zero-sized. Otherwise it returns a new bitmap of the QR size with the
     * logo composited in the centre.
     */
    private static Bitmap overlayLogo(Bitmap qrcode, Bitmap bmp) {
        if (qrcode == null) {
            return null;
        }
        if (bmp == null) {
            return qrcode;
        }

        int qrWidth = qrcode.getWidth();
        int qrHeight = qrcode.getHeight();
        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();

        if (qrWidth == 0 || qrHeight == 0) {
            return null;
        }

        if (bmpWidth == 0 || bmpHeight == 0) {
            return qrcode;
        }

        // logo按二维码宽度的五分之一缩放
        float scaleSize = qrWidth * 1.0f / 5.0f / bmpWidth;

        Bitmap bitmap = Bitmap.createBitmap(qrWidth, qrHeight, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(qrcode, 0, 0, null);
            // Scales about the QR centre, so everything drawn afterwards is given in the logo's
            // own pixel units around that centre and then shrunk by scaleSize.
            canvas.scale(scaleSize, scaleSize, qrWidth / 2, qrHeight / 2);

            //原始logo大小尺寸，增加白色区域，后面画圆角
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            int orginWidth = qrWidth - bmpWidth;//原来的位置
            int orginHeight = qrHeight - bmpHeight;
            // The white pad is bmpWidth + 14 by bmpHeight + 14. The logo is drawn 7 units in from
            // the pad's corner, which leaves a 7-unit white border on every side. The pad uses the
            // same corner radius of 15 as the clipped logo.
            RectF outerR = new RectF(orginWidth / 2, orginHeight / 2, orginWidth / 2 + bmpWidth + 14, orginHeight / 2 + bmpHeight + 14);
            canvas.drawRoundRect(outerR, 15, 15, paint);
            Bitmap bmps = roundCorners(bmp,15);
            //先左右居中，再上下居中
            canvas.drawBitmap(bmps, (qrWidth - bmpWidth) / 2 + 7, (qrHeight - bmpHeight) / 2 + 7, null);
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
        } catch (Exception e) {
            bitmap = null;
            e.printStackTrace();
        }

        return bitmap;
    }

    public static void generateQrCodeFile(String content, int qrCodeW, int qrCodeH,
                                          Bitmap logo, String path, GenerateCallback callback) {
        int imageWidth = qrCodeW;
        int imageHeight = qrCodeH;
        // H 级纠错，边缘留白为 2
        try {
            if (content != null && !"".equals(content)) {
                // Holds one ARGB value per output pixel, in row-major order at index y *
                // imageWidth + x.
                int[] imageArgb = new int[imageWidth * imageHeight];
                Hashtable<EncodeHintType, Object> hst = new Hashtable<>();
                hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
                hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
                hst.put(EncodeHintType.MARGIN, 2);
                // The loop below reads the matrix only within imageWidth × imageHeight, so the
                // pixel array and the bitmap always match the requested size.
                BitMatrix bitMatrix = new QRCodeWriter().encode(content,
                        BarcodeFormat.QR_CODE, imageWidth, imageHeight, hst);

                for (int y = 0; y < imageHeight; y++) {
                    for (int x = 0; x < imageWidth; x++) {
                        if (bitMatrix.get(x, y)) {
                            // Set modules become opaque dark grey and clear ones opaque white, so
                            // the PNG has no transparent pixels outside the logo area.
                            imageArgb[y * imageWidth + x] = 0xff555555;
                        } else {
                            imageArgb[y * imageWidth + x] = 0xffffffff;
                        }
                    }
                }

                Bitmap qrCode = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
                qrCode.setPixels(imageArgb, 0, imageWidth, 0, 0, imageWidth, imageHeight);
                if (logo != null) {
                    // overlayLogo can return null, and the null check below then turns that into
                    // onFaild.
                    qrCode = overlayLogo(qrCode, logo);
                }
                boolean success = false;
                if (qrCode != null) {
                    // try-with-resources closes the stream on every path. A FileNotFoundException
                    // for a bad path is an IOException, so it ends in onFaild.
                    try (FileOutputStream fos = new FileOutputStream(path)) {
                        success = qrCode.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    }
                }
                if (success) {
                    if (callback != null) {
                        callback.onSuccess(path);
                    }
                } else {
                    if (callback != null) {
                        callback.onFaild();
                    }
                }
            } else {
                // Null or empty content fails at once, without encoding.
                if (callback != null) {
                    callback.onFaild();
                }
            }
        } catch (WriterException | IOException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFaild();
            }
        }
    }

    /**
     * Each path through generateQrCodeFile calls exactly one of these methods, synchronously and
     * on the caller's thread.
     */
    public interface GenerateCallback {
        void onSuccess(String filePath);

        void onFaild();
    }
}
