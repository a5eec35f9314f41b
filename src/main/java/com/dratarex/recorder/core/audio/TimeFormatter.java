package com.dratarex.recorder.core.audio;

/**
 * Shows a length in whole seconds as "mm:ss", e.g. 65 gives "01:05" and 0 gives "00:00". Minutes
 * are not wrapped into hours, so 3725 gives "62:05". A negative value counts as 0.
 */
public class TimeFormatter {

    public static String format(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }
}
