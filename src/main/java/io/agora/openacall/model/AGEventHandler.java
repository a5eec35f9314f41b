package io.agora.openacall.model;

/**
 * What a call screen hears of the engine, through MyEngineEventHandler. The other engine events
 * come through onExtraCallback with one of the EVENT_TYPE values and their data.
 */
public interface AGEventHandler {
    /** data: uid (Integer), muted (Boolean). */
    int EVENT_TYPE_ON_USER_AUDIO_MUTED = 7;
    /** data: the AudioVolumeInfo[] of the speakers, total volume (Integer). */
    int EVENT_TYPE_ON_SPEAKER_STATS = 8;
    /** data: error code (Integer), description (String). */
    int EVENT_TYPE_ON_AGORA_MEDIA_ERROR = 9;
    /** data: uid (Integer), quality (Integer), delay (Short), lost (Short). */
    int EVENT_TYPE_ON_AUDIO_QUALITY = 10;
    /** data: an app error code (Integer): APP_ERROR_NO_NETWORK_CONNECTION. */
    int EVENT_TYPE_ON_APP_ERROR = 13;

    int APP_ERROR_NO_NETWORK_CONNECTION = 3;

    void onJoinChannelSuccess(String channel, int uid, int elapsed);

    void onUserJoined(int uid, int elapsed);

    void onUserOffline(int uid, int reason);

    void onUserMuteAudio(int uid, boolean muted);

    void onExtraCallback(int type, Object... data);
}
