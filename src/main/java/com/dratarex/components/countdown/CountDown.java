/*
 * Wraps the Android CountDownTimer so that callers get whole seconds remaining and a flag that
 * flips on every tick. start builds a new timer each time and cancels any timer still running
 * first. Both cancel and a normal finish drop the timer reference, so calling cancel after the
 * countdown has finished does nothing.
 */
package com.dratarex.components.countdown;

import android.os.CountDownTimer;

/**
 * 倒计时：每interval毫秒回调一次剩余秒数，结束时回调onFinish。
 * onTick的flash每次取反（true、false交替），用来闪烁提示。
 */
public class CountDown {

    public interface TickListener {
        /**
         * @param sec   剩余秒数（向上取整）
         * @param flash 每次回调交替为true/false
         */
        void onTick(int sec, boolean flash);

        void onFinish();
    }

    private final long duration;
    private final long interval;
    private final TickListener listener;
    private CountDownTimer timer;
    private boolean flash;

    public CountDown(long duration, long interval, TickListener listener) {
        this.duration = duration;
        this.interval = interval;
        this.listener = listener;
    }

    /** 从头开始倒计时（正在计时的先取消） */
    public void start() {
        cancel();
        // The flag is reset here so that the first tick of every run delivers flash as true.
        flash = false;
        timer = new CountDownTimer(duration, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                flash = !flash;
                if (listener != null) {
                    // Adding 999 before the integer division rounds up. For example, 1500ms gives
                    // 2, 1000ms gives 1 and 1ms gives 1.
                    listener.onTick((int) ((millisUntilFinished + 999) / 1000), flash);
                }
            }

            @Override
            public void onFinish() {
                // The reference is cleared so that a later cancel has nothing to cancel.
                timer = null;
                if (listener != null) {
                    listener.onFinish();
                }
            }
        };
        timer.start();
    }

    public void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
