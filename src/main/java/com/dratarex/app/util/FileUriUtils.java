package com.dratarex.app.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 给其他应用（如相机）使用的文件Uri：Android 7.0起经FileProvider（授权名为包名+".fileProvider"，与 UpdateDownloadService 相同）。
 */
public final class FileUriUtils {

    private FileUriUtils() {
    }

    public static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= 24) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
        }
        return Uri.fromFile(file);
    }
}
