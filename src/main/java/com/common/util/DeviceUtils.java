/*
 * Returns the ANDROID_ID from Settings.Secure, read through the content resolver of the
 * application returned by xUtils' x.app().
 */
package com.common.util;

import android.provider.Settings;

import org.xutils.x;

/**
 * 设备信息：登录请求带上的设备号
 */
public class DeviceUtils {

    /**
     * 本机的 ANDROID_ID（需在 x.Ext.init 之后调用）
     */
    public static String getDeviceId() {
        return Settings.Secure.getString(x.app().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
