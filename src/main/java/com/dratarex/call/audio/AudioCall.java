package com.dratarex.call.audio;

import android.content.Context;

import io.agora.openacall.model.WorkerThread;

/**
 * The RTC side of a voice call: the worker thread that owns the engine for an app id. One worker
 * serves the whole app, as the engine is one per process; the first start() makes it and waits
 * until its engine is ready, later calls find it ready.
 */
public class AudioCall {
    private static WorkerThread worker;

    private final Context context;
    private final String appId;

    public AudioCall(Context context, String appId) {
        this.context = context.getApplicationContext();
        this.appId = appId;
    }

    public void start() {
        synchronized (AudioCall.class) {
            if (worker == null) {
                worker = new WorkerThread(context, appId);
                worker.start();
                worker.waitForReady();
            }
        }
    }

    public boolean isReady() {
        synchronized (AudioCall.class) {
            return worker != null && worker.isReady();
        }
    }

    public WorkerThread getWorker() {
        synchronized (AudioCall.class) {
            return worker;
        }
    }
}
