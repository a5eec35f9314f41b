/*
 * Static helpers for screen width, dp-to-pixel conversion and whether external storage is mounted.
 */
package com.dratarex.app.modules.photopicker.utils;

import android.content.Context;
import android.os.Environment;

/**
 * 屏幕尺寸与存储卡状态。
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel; for example, 10dp at density
        // 1.5 gives 15.5, which becomes 15.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
