/*
 * Runs a Looper thread that owns the RTC engine. run builds the message handler, creates the
 * engine, sets mReady and then loops. joinChannel and leaveChannel, when called from another
 * thread, post a message and return at once; the handler then calls the same method again on this
 * thread. The EngineConfig and MyEngineEventHandler are made here and shared with callers, and
 * join and leave update the config.
 */
package io.agora.openacall.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import io.agora.rtc.RtcEngine;

/**
 * The thread that owns the RTC engine: the engine is made there, and joining and leaving channels
 * run there (calls from other threads are posted to it). Start it, then waitForReady().
 */
public class WorkerThread extends Thread {
    private static final String TAG = "WorkerThread";

    /**
     * Message codes for the handler. They only need to differ from each other.
     */
    private static final int ACTION_WORKER_JOIN_CHANNEL = 0x2010;
    private static final int ACTION_WORKER_LEAVE_CHANNEL = 0x2011;

    private final Context mContext;
    private final String mAppId;
    private final EngineConfig mEngineConfig = new EngineConfig();
    private final MyEngineEventHandler mEngineEventHandler = new MyEngineEventHandler(mEngineConfig);

    private Handler mWorkerHandler;
    private RtcEngine mRtcEngine;
    /**
     * volatile so that waitForReady, which runs on another thread, sees the flag once run sets it.
     */
    private volatile boolean mReady = false;

    public WorkerThread(Context context, String appId) {
        super(TAG);
        // The application context is kept, not the one passed in, and the engine is later created
        // with it.
        this.mContext = context.getApplicationContext();
        this.mAppId = appId;
    }

    @Override
    public void run() {
        Looper.prepare();
        // Built after Looper.prepare, so the handler is bound to this thread's looper and its
        // messages run here.
        mWorkerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case ACTION_WORKER_JOIN_CHANNEL:
                        joinChannel((String) msg.obj, msg.arg1);
                        break;
                    case ACTION_WORKER_LEAVE_CHANNEL:
                        leaveChannel((String) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        };
        // The engine is created before mReady is set, so after waitForReady returns getRtcEngine
        // is not null.
        ensureRtcEngineReadyLock();
        mReady = true;
        // Blocks here, handling posted join and leave messages, for as long as the looper runs.
        Looper.loop();
    }

    /** Blocks until the engine has been made on this thread. */
    public final void waitForReady() {
        // Polls every 20 ms. If the wait is interrupted, it puts the interrupt flag back and
        // returns before the engine is ready.
        while (!mReady) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public final boolean isReady() {
        return mReady;
    }

    /** Joins channel as uid (0: the engine gives one); the result comes to the event handlers. */
    public final void joinChannel(String channel, int uid) {
        if (Thread.currentThread() != this) {
            // The uid travels in arg1 and the channel in obj. handleMessage unpacks them and calls
            // joinChannel again, this time on this thread.
            Message msg = Message.obtain(mWorkerHandler, ACTION_WORKER_JOIN_CHANNEL, uid, 0, channel);
            mWorkerHandler.sendMessage(msg);
            return;
        }
        ensureRtcEngineReadyLock();
        // The channel is recorded before joining; the uid is filled in later, when join success
        // arrives.
        mEngineConfig.mChannel = channel;
        int result = mRtcEngine.joinChannel(null, channel, "OpenACall", uid);
        // The uid is logged as unsigned, so a uid of -1 appears as 4294967295.
        Log.d(TAG, "joinChannel " + channel + " " + (uid & 0xFFFFFFFFL) + " -> " + result);
    }

    public final void leaveChannel(String channel) {
        if (Thread.currentThread() != this) {
            Message msg = Message.obtain(mWorkerHandler, ACTION_WORKER_LEAVE_CHANNEL, channel);
            mWorkerHandler.sendMessage(msg);
            return;
        }
        // Leaving before any engine exists only resets the config.
        if (mRtcEngine != null) {
            mRtcEngine.leaveChannel();
        }
        // reset clears the channel but keeps the last uid.
        mEngineConfig.reset();
        Log.d(TAG, "leaveChannel " + channel);
    }

    public final EngineConfig getEngineConfig() {
        return mEngineConfig;
    }

    public MyEngineEventHandler eventHandler() {
        return mEngineEventHandler;
    }

    public RtcEngine getRtcEngine() {
        return mRtcEngine;
    }

    /**
     * Creates the engine once; later calls return the same one. A creation failure is logged and
     * then thrown again as an unchecked exception carrying the stack trace.
     */
    private RtcEngine ensureRtcEngineReadyLock() {
        if (mRtcEngine == null) {
            try {
                mRtcEngine = RtcEngine.create(mContext, mAppId, mEngineEventHandler.mRtcEventHandler);
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
                throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
            }
        }
        return mRtcEngine;
    }
}
