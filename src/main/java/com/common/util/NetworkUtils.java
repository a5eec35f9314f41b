/*
 * Reads the active network through ConnectivityManager and reduces it to connected or not, a type
 * code, or a type name. Each query starts from activeNetwork, which yields null when the service
 * or an active network is missing. Every caller treats that null the same as disconnected. Several
 * methods are plain aliases of others.
 */
package com.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具。网络类型：0 无网络，1 WIFI，2 移动网络（其他连接也记为 2）
 */
public class NetworkUtils {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;

    private static NetworkInfo activeNetwork(Context context) {
        // The service comes from the application context, whatever context is passed in.
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * Alias of isNetworkAvailable.
     */
    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        // Any connected type other than WIFI, such as ethernet or Bluetooth, also maps to
        // TYPE_MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? TYPE_WIFI : TYPE_MOBILE;
    }

    /**
     * Alias of getNetworkType.
     */
    public static int getNetworkState(Context context) {
        return getNetworkType(context);
    }

    public static boolean isWifi(Context context) {
        return getNetworkType(context) == TYPE_WIFI;
    }

    /**
     * Alias of isWifi.
     */
    public static boolean isWifiConnected(Context context) {
        return isWifi(context);
    }

    /**
     * 网络类型名称（崩溃报告用）："WIFI"、"MOBILE"（或系统给的类型名）、无网络为 "NONE"
     */
    public static String getNetworkTypeName(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        return info.getTypeName();
    }
}
