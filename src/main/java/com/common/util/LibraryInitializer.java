/*
 * Looks up the framework dimen "status_bar_height" by name; getIdentifier yields 0 when no such
 * resource exists, which gives the 0 fallback.
 */
package com.common.util;

import android.content.Context;

/**
 * 沉浸式状态栏用到的系统尺寸
 */
public class LibraryInitializer {

    /**
     * 系统状态栏高度（像素），取不到时为 0
     */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
