/*
 * Prepares image files for camera capture and shrinks large photos. createImageFile builds a
 * timestamped path in the camera directory, and createTempImageUri creates an empty temp file in
 * the thumbnail cache. compressImage returns files under 400 KB unchanged; larger ones are decoded
 * with a sample size taken from their byte size and re-encoded as JPEG at quality 60 into a new
 * temp file. copyFile copies one file to another over NIO channels.
 */
package com.dratarex.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.common.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class FileHelper {
    public static String audioSuffix = ".amr";

    /**
     * Creates an empty, uniquely named .jpg in the thumbnail cache dir and returns its file Uri,
     * or null when the file can't be created.
     */
    public static Uri createTempImageUri() {
        // createTempFile appends its own random characters to this prefix, and a UUID easily meets
        // the three-character minimum for the prefix.
        String uuid = UUID.randomUUID().toString();
        File appDir = new File(AppUtil.getThumbnailCacheDir());
        String suffix = ".jpg";
        File tempFile = null;
        try {
            // Throws IOException when the cache directory is missing or not writable; that case
            // returns null instead of a Uri.
            tempFile = File.createTempFile(uuid, suffix, appDir);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return Uri.fromFile(tempFile);
    }


    /**
     * Only type 1 yields a file; any other type returns null. The returned File is just a path,
     * and nothing is created on disk.
     */
    public static File createImageFile(int type) {
        File mediaStorageDir = null;
        try {
            mediaStorageDir = new File(AppUtil.getCameraDir());
            Log.d("FileHelper", "Successfully created mediaStorageDir: " + mediaStorageDir);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("FileHelper", "Error in Creating mediaStorageDir: " + mediaStorageDir);
        }
        // Creates missing parent directories and returns null if that fails.
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("FileHelper", "failed to create directory, check if you have the " +
                        "WRITE_EXTERNAL_STORAGE permission");
                return null;
            }
        }
        // The pattern has one-second resolution, so two calls within the same second return the
        // same path.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        File file = null;
        if (type == 1) {
            file = new File(mediaStorageDir.getPath() + File.separator +
                    "IMG_" + timeStamp + ".jpg");
        }
        return file;
    }

    /**
     * 照片超过400KB时，压缩照片
     */
    public static File compressImage(String filePath) {
        File tempFile = new File(filePath);
        long length = 0;
        try {
            // If reading the size throws, length stays 0 and the original file is returned
            // unchanged below.
            length = FileUtils.getFileSize(tempFile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The threshold is 409600 bytes, and anything smaller is returned as the same File object.
        if (length < 1024 * 400) {
            return tempFile;
        }

        //设置inJustDecodeBounds为true后，decodeFile并不分配空间，但可计算出原始图片的长度和宽度
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call fills only outWidth and outHeight and allocates
        // no pixels.
        BitmapFactory.decodeFile(filePath, opts);

        int height = opts.outHeight;
        int width = opts.outWidth;

        // The sample size comes from the square root of the size ratio. For example, a
        // 1638400-byte file gives ratio 4.0 and scale 2.0, so inSampleSize becomes (int)(2.5) = 2,
        // halving each side.
        double sizeRatio = length / (1024 * 400f);
        double scale = Math.sqrt(sizeRatio);
        opts.outHeight = (int) (height / scale);
        opts.outWidth = (int) (width / scale);
        opts.inSampleSize = (int) (scale + 0.5);
        opts.inJustDecodeBounds = false;
        // decodeFile returns null for data it cannot decode, and the original file is then kept.
        Bitmap bmp = BitmapFactory.decodeFile(filePath, opts);
        if (bmp == null) {
            return tempFile;
        }
        //保存压缩后照片
        Uri tempUri = createTempImageUri();
        // If no temp file can be created, the uncompressed original is returned.
        if (tempUri == null) {
            return tempFile;
        }
        File file = new File(tempUri.getPath());
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Quality 60 re-encodes as JPEG whatever the source format was, and write errors are
            // only printed.
            bmp.compress(Bitmap.CompressFormat.JPEG, 60, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The freshly decoded bitmap is normally not yet recycled, so it is freed here and the
        // compressed file is returned.
        if (!bmp.isRecycled()) {
            bmp.recycle();
            return file;
        }

        // Reached only if the bitmap was already recycled; the compressed file is then copied into
        // another new temp file.
        File newFile = new File(createTempImageUri().getPath());
        copyFile(file, newFile);
        return newFile;
    }

    /**
     * Errors are printed rather than thrown, so callers cannot tell whether the copy succeeded.
     * Both channels are closed in the finally block whenever they were opened.
     */
    public static void copyFile(File sourceFile, File destFile) {

        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        try {
            inputChannel = new FileInputStream(sourceFile).getChannel();
            outputChannel = new FileOutputStream(destFile).getChannel();
            // Copies inputChannel.size() bytes starting at position 0 of the destination.
            outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputChannel != null) {
                    inputChannel.close();
                }
                if (outputChannel != null) {
                    outputChannel.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
