package com.dratarex.call.control;

import android.os.Handler;
import android.os.Message;

/**
 * Counts a call's time down from a number of seconds (ringing or the talk limit). Through the
 * given handler it sends, once a second, message TICK with obj "timeLeft,soonEnd" (soonEnd true
 * for the last 10 seconds), starting with the full time; at 0 it sends FINISH with obj "true".
 * stop() ends it without FINISH.
 */
public class CallTimer {
    public static final int TICK = 4352;
    public static final int FINISH = 8704;

    private final Handler handler;
    private int timeLeft;
    private boolean running = false;

    private final Runnable task = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            handler.sendMessage(Message.obtain(handler, TICK, timeLeft + "," + (timeLeft <= 10)));
            if (timeLeft <= 0) {
                running = false;
                handler.sendMessage(Message.obtain(handler, FINISH, "true"));
                return;
            }
            timeLeft--;
            handler.postDelayed(this, 1000L);
        }
    };

    public CallTimer(int seconds, Handler handler) {
        this.timeLeft = seconds;
        this.handler = handler;
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;
        handler.post(task);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(task);
    }
}
