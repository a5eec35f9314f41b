/*
 * Filters Android logging through one static threshold: a message is logged only when its Log
 * level constant is at least logLevel.
 */
package com.dratarex.browser;

import android.util.Log;

public class BrowserLog {


    /**
     * 6 equals Log.ERROR, so by default only error() writes; debug (3) and warn (5) are dropped.
     */
    public static int logLevel = 6;


    public static void debug(String tag, String msg) {
        if (Log.DEBUG >= logLevel)
            Log.d(tag, msg);
    }


    public static void error(String tag, String msg, Throwable t) {
        if (Log.ERROR >= logLevel)
            Log.e(tag, msg, t);
    }


    public static void debugFormatted(String tag, String format, Object... args) {
        if (Log.DEBUG >= logLevel) {
            String msg = String.format(format, args);
            Log.d(tag, msg);
        }
    }


    public static void warnThrowable(String tag, Throwable t) {
        if (Log.WARN >= logLevel) {
            Log.w(tag, t);
        }
    }


    public static void warn(String tag, String msg) {
        if (Log.WARN >= logLevel) {
            Log.w(tag, msg);
        }
    }


}
