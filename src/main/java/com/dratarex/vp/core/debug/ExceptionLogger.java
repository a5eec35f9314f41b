package com.dratarex.vp.core.debug;

import android.util.Log;

/**
 * Writes exceptions of the player's helpers to the log, so a failure that is handled is still seen.
 */
public class ExceptionLogger {
    private static final String TAG = "VPPlayer";

    public static void log(Throwable e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
