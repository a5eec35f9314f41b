/*
 * Accumulates foreground time per page name: of hands out one shared tracker per name, onResume
 * stamps a start time, and onPause adds the elapsed span to that name's total and logs it with the
 * activity's class name. Calls must pair resume then pause; a pause without a resume before it
 * adds nothing.
 */
package analytics;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面使用时长统计：onResume 开始计时，onPause 把这段时长累计到该名称下并写日志
 */
public class PageTracker {
    private static final String TAG = "PageTracker";
    /**
     * Entries are never removed, so each name's total lasts as long as the process.
     */
    private static final Map<String, PageTracker> trackers = new HashMap<>();

    private final String name;
    /**
     * -1 means no span is being timed.
     */
    private long resumedAt = -1;
    private long totalMillis = 0;

    private PageTracker(String name) {
        this.name = name;
    }

    /** 同一名称得到同一个统计对象 */
    public static synchronized PageTracker of(String name) {
        PageTracker tracker = trackers.get(name);
        if (tracker == null) {
            tracker = new PageTracker(name);
            trackers.put(name, tracker);
        }
        return tracker;
    }

    public void onResume() {
        resumedAt = SystemClock.elapsedRealtime();
    }

    /** 没有先 onResume 时不计时 */
    public void onPause(Activity activity) {
        if (resumedAt < 0) {
            return;
        }
        // elapsedRealtime is monotonic and keeps counting during sleep, so wall-clock changes
        // can't skew the span.
        long spent = SystemClock.elapsedRealtime() - resumedAt;
        // Cleared before adding, so a second onPause without a new onResume adds nothing.
        resumedAt = -1;
        totalMillis += spent;
        Log.d(TAG, name + " " + activity.getClass().getSimpleName() + " " + spent + "ms, total " + totalMillis + "ms");
    }
}
