/*
 * Static helpers for the image disk cache: picking the cache directory, reading the app's version
 * code, turning a key into a file-safe name, detecting http(s) URLs, converting dp to pixels and
 * reading the screen width. The private constructor keeps the class from being instantiated.
 */
package com.dratarex.components.imageselelctor.cache;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 图片磁盘缓存用的工具：缓存目录、缓存key、应用版本、尺寸换算
 */
public final class DiskCacheUtils {

    private DiskCacheUtils() {
    }

    /**
     * 缓存目录：有外部存储时用外部缓存目录，否则用内部缓存目录，下面再建uniqueName子目录
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        File cacheDir = null;
        // External cache is chosen when storage is mounted or built in; getExternalCacheDir can
        // still return null, which falls back to the internal cache directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            cacheDir = context.getExternalCacheDir();
        }
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        return new File(cacheDir, uniqueName);
    }

    /** 应用的versionCode，取不到时为1 */
    public static int getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A changed value passed to DiskLruCache.open as appVersion makes it discard all
            // earlier entries.
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 1;
    }

    /** key的MD5（32位小写十六进制），用作缓存文件名 */
    public static String hashKeyForDisk(String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xFF turns the signed byte into 0..255; a byte of 0x0A gives "a",
                // padded to "0a", so each of the 16 bytes adds two characters, 32 in all.
                String hex = Integer.toHexString(0xFF & b);
                if (hex.length() == 1) {
                    sb.append('0');
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // The fallback name is the decimal hashCode, which can be negative.
            return String.valueOf(key.hashCode());
        }
    }

    /** 是否是http/https网址 */
    public static boolean isHttpUrl(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.trim().toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /** dp换算为像素（四舍五入） */
    public static int dipToPx(Context context, float dip) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest: 10 dp at density 1.55 is 15.5, giving
        // 16.
        return (int) (dip * density + 0.5f);
    }

    /** 屏幕宽度（像素） */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // Reads the metrics of the default display, so the width follows the current orientation.
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }
}
