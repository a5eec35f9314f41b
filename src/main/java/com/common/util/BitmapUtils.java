/*
 * Prepares photo files on disk and converts bitmaps. processImage reads the EXIF orientation,
 * rewrites the file upright when needed, then hands the same path to compressImage. compressImage
 * downsamples through decodeSampledBitmap and writes back as JPEG through save. Both rewriting
 * steps overwrite the original file in place; the scale and conversion helpers work only in
 * memory.
 */
package com.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具：拍照后的旋转与压缩（原地覆盖）、按尺寸采样解码、缩放、转换
 */
public class BitmapUtils {
    /** 超过这个大小的照片才压缩 */
    private static final long COMPRESS_THRESHOLD = 400 * 1024;
    /** 压缩后长边最多的像素 */
    private static final int MAX_SIDE = 1280;

    /**
     * 照片超过 400KB 时按长边 1280 采样、JPEG 质量 80 重新写回原路径
     */
    public static void compressImage(String path) {
        File file = new File(path);
        // Skips missing paths, directories and files of 400 KB or less; a 350 KB photo, for
        // example, is left untouched.
        if (!file.isFile() || file.length() <= COMPRESS_THRESHOLD) {
            return;
        }
        // The sampled decode is what shrinks the image; save then re-encodes it at quality 80.
        Bitmap bitmap = decodeSampledBitmap(path, MAX_SIDE, MAX_SIDE);
        if (bitmap != null) {
            save(bitmap, path);
            // Recycled only after save has finished writing it.
            bitmap.recycle();
        }
    }

    /**
     * 拍照后的处理：按 EXIF 方向转正，再压缩；结果写回原路径
     */
    public static void processImage(String path) {
        int rotation = readRotation(path);
        // A rotation of 0 (normal orientation, other tag values or unreadable EXIF) goes straight
        // to compression.
        if (rotation != 0) {
            Bitmap bitmap = decodeSampledBitmap(path, MAX_SIDE, MAX_SIDE);
            if (bitmap != null) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                // The pixels themselves are rotated, so the JPEG written back is already upright;
                // filter=true smooths the rotated pixels.
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                save(rotated, path);
                rotated.recycle();
                bitmap.recycle();
            }
        }
        // Runs on the file as it now is, so if the rotated re-encode is already 400 KB or less, no
        // second encode happens.
        compressImage(path);
    }

    private static int readRotation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotations map to degrees; mirrored and other orientation values
            // give 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // A read failure counts as no rotation, so processImage still goes on to compression.
            e.printStackTrace();
            return 0;
        }
    }

    private static void save(Bitmap bitmap, String path) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // JPEG keeps no alpha, so transparent areas are not preserved.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 以 2 的幂采样解码，使宽高都不小于 reqWidth × reqHeight 的最小采样；解码失败为 null
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // The sample size doubles while one more halving keeps both sides at or above the request.
        // For 4000×3000 with 1280×1280, size 2 gives 2000×1500 (both at least 1280) and size 4
        // would give 1000×750, so size 2 is used and the result is about 2000×1500.
        while (options.outWidth / (sampleSize * 2) >= reqWidth
                && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        // The second pass decodes the pixels at the chosen sample size.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * 透明部分铺白底（JPEG 没有透明通道）
     */
    public static Bitmap toOpaqueBitmap(Bitmap bitmap) {
        // RGB_565 has no alpha, so the white fill shows wherever the source is transparent; it
        // also uses 2 bytes per pixel against 4 for ARGB_8888.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);
        return result;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Returns the drawable's own bitmap object, so recycling the result also affects the
        // drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1, for example color drawables; clamping to
        // 1 keeps createBitmap from getting a non-positive size.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
