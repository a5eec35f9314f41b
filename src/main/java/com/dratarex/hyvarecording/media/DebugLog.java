/*
 * Sends tagged messages to Android's Log at debug or error level, but only while the shared static
 * flag is true; initDebuggable sets that flag from the app's FLAG_DEBUGGABLE bit.
 */
package com.dratarex.hyvarecording.media;

import android.content.Context;
import android.util.Log;

/**
 * 调试日志
 */
public class DebugLog {
    /**
     * Starts true, so messages logged before initDebuggable runs are still written.
     */
    private static boolean debuggable = true;

    public static void initDebuggable(Context context) {
        debuggable =  0 != (context.getApplicationInfo().flags &context.getApplicationInfo().FLAG_DEBUGGABLE);
    }

    public static void logDebug(String tag, String message) {
        if (!debuggable)
            return;

        Log.d(tag, message);
    }

    public static void logError(String tag, String message) {
        if (!debuggable)
            return;

        Log.e(tag, message);
    }
}
