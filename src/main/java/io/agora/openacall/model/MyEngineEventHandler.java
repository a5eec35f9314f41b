/*
 * Receives the RTC engine's callbacks through mRtcEventHandler, which WorkerThread passes to
 * RtcEngine.create, and forwards each one to every registered AGEventHandler. Join success also
 * writes the new uid into the EngineConfig that WorkerThread shares. Callbacks that have their own
 * AGEventHandler method arrive there, while mute is sent twice and the other callbacks go only
 * through onExtraCallback with an EVENT_TYPE code.
 */
package io.agora.openacall.model;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Takes the engine's callbacks (mRtcEventHandler) and hands them to every registered
 * AGEventHandler, on the engine's thread.
 */
public class MyEngineEventHandler {
    private final EngineConfig mConfig;
    /**
     * Used as a set: only the keys count and the value 0 is ignored. Its iterators are weakly
     * consistent, so a handler may be added or removed while an event is being passed on, without
     * a ConcurrentModificationException.
     */
    private final ConcurrentHashMap<AGEventHandler, Integer> mEventHandlerList = new ConcurrentHashMap<>();

    public MyEngineEventHandler(EngineConfig config) {
        this.mConfig = config;
    }

    public void addEventHandler(AGEventHandler handler) {
        // Adding the same handler twice keeps one entry, so it still hears each event only once.
        mEventHandlerList.put(handler, 0);
    }

    public void removeEventHandler(AGEventHandler handler) {
        mEventHandlerList.remove(handler);
    }

    final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            // The uid is stored before any handler runs, so a handler can already read it from the
            // config.
            mConfig.mUid = uid;
            Iterator<AGEventHandler> it = mEventHandlerList.keySet().iterator();
            while (it.hasNext()) {
                it.next().onJoinChannelSuccess(channel, uid, elapsed);
            }
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            Iterator<AGEventHandler> it = mEventHandlerList.keySet().iterator();
            while (it.hasNext()) {
                it.next().onUserJoined(uid, elapsed);
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            Iterator<AGEventHandler> it = mEventHandlerList.keySet().iterator();
            while (it.hasNext()) {
                it.next().onUserOffline(uid, reason);
            }
        }

        @Override
        public void onUserMuteAudio(int uid, boolean muted) {
            Iterator<AGEventHandler> it = mEventHandlerList.keySet().iterator();
            while (it.hasNext()) {
                AGEventHandler handler = it.next();
                handler.onUserMuteAudio(uid, muted);
                // A handler that acts on both onUserMuteAudio and the extra callback sees each
                // mute change twice.
                handler.onExtraCallback(AGEventHandler.EVENT_TYPE_ON_USER_AUDIO_MUTED, uid, muted);
            }
        }

        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
            // A null speaker array is dropped, so no handler is called for that report.
            if (speakers == null) {
                return;
            }
            Iterator<AGEventHandler> it = mEventHandlerList.keySet().iterator();
            while (it.hasNext()) {
                // data[0] is the whole speaker array and data[1] the total volume.
                it.next().onExtraCallback(AGEventHandler.EVENT_TYPE_ON_SPEAKER_STATS, (Object) speakers, totalVolume);
            }
        }

        @Override
        public void onError(int err) {
            Iterator<AGEventHandler> it = mEventHandlerList.keySet().iterator();
            while (it.hasNext()) {
                // The text is built from the code, so error 17 arrives as 17 and "engine error
                // 17".
                it.next().onExtraCallback(AGEventHandler.EVENT_TYPE_ON_AGORA_MEDIA_ERROR, err, "engine error " + err);
            }
        }

        @Override
        public void onAudioQuality(int uid, int quality, short delay, short lost) {
            Iterator<AGEventHandler> it = mEventHandlerList.keySet().iterator();
            while (it.hasNext()) {
                it.next().onExtraCallback(AGEventHandler.EVENT_TYPE_ON_AUDIO_QUALITY, uid, quality, delay, lost);
            }
        }

        @Override
        public void onConnectionLost() {
            Iterator<AGEventHandler> it = mEventHandlerList.keySet().iterator();
            while (it.hasNext()) {
                // A lost connection is reported as an app error with code 3, not as an engine
                // error.
                it.next().onExtraCallback(AGEventHandler.EVENT_TYPE_ON_APP_ERROR, AGEventHandler.APP_ERROR_NO_NETWORK_CONNECTION);
            }
        }
    };
}
