package com.dratarex.app.crash;

import android.content.Context;

/**
 * CrashHandler invokes this on a new thread that has its own Looper.
 */
public interface CloseAppCallback {
    /**
     * 通知用户程序关闭
     *
     * @param application 当前程序Context对象
     * @param reportData  崩溃报告(JSON)
     */
    void closeApp(Context application, String reportData);
}
