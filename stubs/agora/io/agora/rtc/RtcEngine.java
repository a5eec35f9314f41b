// Stand-in for Agora's RTC SDK (io.agora.rtc.RtcEngine), which no registry here serves: keeps the channels of this process, reports joins and leaves through IRtcEngineEventHandler, keeps the mute and speaker state; no sound is sent.
package io.agora.rtc;

import android.content.Context;
import android.media.AudioManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Engines of this process that join the same channel see each other. A run stands for the other
 * side of a call with addRemoteUser / removeRemoteUser / muteRemoteUser. Callbacks are made on the
 * thread of the call that causes them.
 */
public class RtcEngine {
    /** reason of onUserOffline for a user that left. */
    public static final int USER_OFFLINE_QUIT = 0;

    private static final Object LOCK = new Object();
    /** channel name -> uid -> engine of that uid, or null for a remote user a run added. */
    private static final Map<String, Map<Integer, RtcEngine>> CHANNELS = new LinkedHashMap<>();
    private static final AtomicInteger NEXT_UID = new AtomicInteger(10001);

    private final AudioManager audioManager;
    private final IRtcEngineEventHandler handler;
    private String channel;
    private int uid;
    private boolean localAudioMuted = false;
    private boolean speakerphoneEnabled = false;

    private RtcEngine(Context context, IRtcEngineEventHandler handler) {
        this.audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        this.handler = handler;
    }

    /** A new engine reporting to handler; appId is not checked. */
    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        return new RtcEngine(context, handler);
    }

    /**
     * Joins channelName as optionalUid (0: a uid is given). Reports onJoinChannelSuccess and then
     * onUserJoined for each user already there; those users' engines get onUserJoined for us.
     */
    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        List<Integer> present;
        List<RtcEngine> others;
        synchronized (LOCK) {
            if (channel != null) {
                return -17; // ERR_JOIN_CHANNEL_REJECTED: already in a channel
            }
            channel = channelName;
            uid = optionalUid != 0 ? optionalUid : NEXT_UID.getAndIncrement();
            Map<Integer, RtcEngine> members = CHANNELS.get(channelName);
            if (members == null) {
                members = new LinkedHashMap<>();
                CHANNELS.put(channelName, members);
            }
            present = new ArrayList<>(members.keySet());
            others = engines(members);
            members.put(uid, this);
        }
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        handler.onJoinChannelSuccess(channelName, uid, 0);
        for (int each : present) {
            handler.onUserJoined(each, 0);
        }
        for (RtcEngine other : others) {
            other.handler.onUserJoined(uid, 0);
        }
        return 0;
    }

    /** Leaves the channel; the users still there get onUserOffline. */
    public int leaveChannel() {
        List<RtcEngine> others;
        int left;
        synchronized (LOCK) {
            if (channel == null) {
                return 0;
            }
            Map<Integer, RtcEngine> members = CHANNELS.get(channel);
            members.remove(uid);
            if (members.isEmpty()) {
                CHANNELS.remove(channel);
            }
            others = engines(members);
            left = uid;
            channel = null;
        }
        audioManager.setMode(AudioManager.MODE_NORMAL);
        for (RtcEngine other : others) {
            other.handler.onUserOffline(left, USER_OFFLINE_QUIT);
        }
        return 0;
    }

    /** Stops (true) or resumes sending this side's voice; the others get onUserMuteAudio. */
    public int muteLocalAudioStream(boolean muted) {
        List<RtcEngine> others;
        synchronized (LOCK) {
            localAudioMuted = muted;
            others = channel != null ? engines(CHANNELS.get(channel)) : new ArrayList<RtcEngine>();
            others.remove(this);
        }
        for (RtcEngine other : others) {
            other.handler.onUserMuteAudio(uid, muted);
        }
        return 0;
    }

    /** Routes the call's sound to the loudspeaker (true) or the earpiece. */
    public int setEnableSpeakerphone(boolean enabled) {
        speakerphoneEnabled = enabled;
        audioManager.setSpeakerphoneOn(enabled);
        return 0;
    }

    public boolean isSpeakerphoneEnabled() {
        return speakerphoneEnabled;
    }

    /** Stand-in only: whether muteLocalAudioStream(true) is in force, for a run to check. */
    public boolean isLocalAudioMuted() {
        return localAudioMuted;
    }

    /** Stand-in only: the channel this engine is in, or null. */
    public String getChannel() {
        synchronized (LOCK) {
            return channel;
        }
    }

    /** Stand-in only: the other side (uid) joins channel; the engines there get onUserJoined. */
    public static void addRemoteUser(String channelName, int remoteUid) {
        List<RtcEngine> others;
        synchronized (LOCK) {
            Map<Integer, RtcEngine> members = CHANNELS.get(channelName);
            if (members == null) {
                members = new LinkedHashMap<>();
                CHANNELS.put(channelName, members);
            }
            others = engines(members);
            members.put(remoteUid, null);
        }
        for (RtcEngine other : others) {
            other.handler.onUserJoined(remoteUid, 0);
        }
    }

    /** Stand-in only: the other side leaves; the engines there get onUserOffline. */
    public static void removeRemoteUser(String channelName, int remoteUid) {
        List<RtcEngine> others;
        synchronized (LOCK) {
            Map<Integer, RtcEngine> members = CHANNELS.get(channelName);
            if (members == null || !members.containsKey(remoteUid)) {
                return;
            }
            members.remove(remoteUid);
            others = engines(members);
            if (members.isEmpty()) {
                CHANNELS.remove(channelName);
            }
        }
        for (RtcEngine other : others) {
            other.handler.onUserOffline(remoteUid, USER_OFFLINE_QUIT);
        }
    }

    /** Stand-in only: the other side mutes or unmutes; the engines there get onUserMuteAudio. */
    public static void muteRemoteUser(String channelName, int remoteUid, boolean muted) {
        List<RtcEngine> others;
        synchronized (LOCK) {
            Map<Integer, RtcEngine> members = CHANNELS.get(channelName);
            if (members == null) {
                return;
            }
            others = engines(members);
        }
        for (RtcEngine other : others) {
            other.handler.onUserMuteAudio(remoteUid, muted);
        }
    }

    private static List<RtcEngine> engines(Map<Integer, RtcEngine> members) {
        List<RtcEngine> list = new ArrayList<>();
        for (RtcEngine engine : members.values()) {
            if (engine != null) {
                list.add(engine);
            }
        }
        return list;
    }
}
