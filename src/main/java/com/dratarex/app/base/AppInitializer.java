/*
 * Holder for StartupTask; the private constructor keeps the outer class from being instantiated.
 */
package com.dratarex.app.base;

import android.content.Context;
import android.util.Log;

/**
 * 应用启动时的初始化。
 */
public final class AppInitializer {

    private AppInitializer() {
    }

    /** 一次启动任务：记下应用启动（可带统计用的应用key） */
    public static class StartupTask {

        private final Context context;

        public StartupTask(Context context) {
            this.context = context;
        }

        public void start() {
            // Only logs the package name at info level; no library setup happens here.
            Log.i("AppInitializer", "start " + context.getPackageName());
        }

        public void start(String appKey) {
            Log.i("AppInitializer", "start " + context.getPackageName() + " key " + appKey);
        }
    }
}
