/*
 * Closes the page after 300 seconds without a scan result. Each onActivity call cancels the
 * pending timeout and schedules a new one on a single daemon thread, and the task posts finish to
 * the UI thread. After shutdown, onActivity only cancels.
 */
package com.dratarex.app.modules.common.qrcode.decoding;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * 扫码页的闲置计时：五分钟内没有扫到结果（onActivity）就关闭页面，免得相机一直开着。
 * 页面销毁时调用shutdown。
 */
public final class CaptureHandler {

    private static final long INACTIVITY_DELAY_SECONDS = 5 * 60;

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "CaptureInactivity");
                    // A daemon thread does not keep the process alive if shutdown is never called.
                    thread.setDaemon(true);
                    return thread;
                }
            });
    private final Activity activity;
    private ScheduledFuture<?> inactivityFuture;

    public CaptureHandler(Activity activity) {
        this.activity = activity;
        onActivity();
    }

    /** 有扫描结果时调用，闲置计时从头开始 */
    public synchronized void onActivity() {
        cancel();
        // Scheduling on a shut-down executor throws RejectedExecutionException, hence the check.
        if (!executor.isShutdown()) {
            inactivityFuture = executor.schedule(new Runnable() {
                @Override
                public void run() {
                    // The timer fires on its own thread, so finish is posted to the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.finish();
                        }
                    });
                }
            }, INACTIVITY_DELAY_SECONDS, TimeUnit.SECONDS);
        }
    }

    public synchronized void shutdown() {
        cancel();
        executor.shutdownNow();
    }

    private void cancel() {
        if (inactivityFuture != null) {
            inactivityFuture.cancel(true);
            inactivityFuture = null;
        }
    }
}
