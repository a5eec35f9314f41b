package com.dratarex.recorder.core.audio;

import android.os.CountDownTimer;

/**
 * Ticks while a clip plays: each tick gives whether the shared AudioPlayer is playing and the
 * whole seconds since the timer started. Both times are in milliseconds, as CountDownTimer
 * expects; create and start it on a thread with a Looper.
 */
public class ProgressTimer extends CountDownTimer {
    private final long total;
    private final TickListener listener;

    public ProgressTimer(long millisInFuture, long countDownInterval, TickListener listener) {
        super(millisInFuture, countDownInterval);
        this.total = millisInFuture;
        this.listener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (listener != null) {
            listener.onTick(AudioPlayer.isPlaying(), (int) ((total - millisUntilFinished) / 1000L));
        }
    }

    @Override
    public void onFinish() {
        if (listener != null) {
            listener.onFinish();
        }
    }

    public interface TickListener {
        void onTick(boolean play, int seconds);

        void onFinish();
    }
}
