package com.dratarex.app.base;

import android.content.Context;
import android.util.Log;

/**
 * 应用启动时的初始化。
 */
public final class AppInitializer {

    private static String appKey;

    private AppInitializer() {
    }

    /** 统计用的应用key，未设置时为null */
    public static String getAppKey() {
        return appKey;
    }

    /** 一次启动任务：记录启动和应用key */
    public static class StartupTask {

        private final Context context;

        public StartupTask(Context context) {
            this.context = context;
        }

        public void start() {
            Log.i("AppInitializer", "start " + context.getPackageName());
        }

        public void start(String key) {
            appKey = key;
            start();
        }
    }
}
