/*
 * Counts down and passes each tick to a Listener as whole seconds left, flagging the last ten
 * seconds.
 */
package com.dratarex.app.messaging;

import android.os.CountDownTimer;

/***
 *  读秒
 */
public class CountdownTicker extends CountDownTimer {
    private Listener listener;

    public CountdownTicker(long millisInFuture, long countDownInterval, Listener callback) {
        super(millisInFuture, countDownInterval);
        this.listener = callback;
    }

    @Override
    public void onFinish() {
        if (this.listener != null) {
            this.listener.onFinish();
        }
    }

    @Override
    public void onTick(long mills) {
        // Seconds are truncated: 10999 ms gives 10 with show true, and 11000 ms gives 11 with show
        // false.
        int currentTime = (int) (mills / 1000L);
        if (this.listener != null) {
            this.listener.onTick(currentTime <= 10, currentTime);
        }
    }

    public interface Listener {
        void onFinish();

        void onTick(boolean show, int seconds);
    }
}
