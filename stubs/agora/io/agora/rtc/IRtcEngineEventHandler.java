// Stand-in for Agora's RTC SDK (io.agora.rtc.IRtcEngineEventHandler), which no registry here serves: the engine's callbacks that the app's glue (io.agora.openacall.model) listens to.
package io.agora.rtc;

/**
 * What RtcEngine reports. Every callback does nothing unless overridden.
 */
public abstract class IRtcEngineEventHandler {

    /** One speaker's volume in a volume report; uid 0 is the local user. */
    public static class AudioVolumeInfo {
        public int uid;
        public int volume;
    }

    /** This side joined channel under uid. */
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    /** Another user is in the channel (joined after us, or was there when we joined). */
    public void onUserJoined(int uid, int elapsed) {
    }

    /** Another user left the channel; reason 0 is a plain leave. */
    public void onUserOffline(int uid, int reason) {
    }

    public void onUserMuteAudio(int uid, boolean muted) {
    }

    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }

    public void onError(int err) {
    }

    public void onAudioQuality(int uid, int quality, short delay, short lost) {
    }

    public void onConnectionLost() {
    }
}
