/*
 * Plays one audio file at a time through one shared static MediaPlayer, reporting to a
 * PlayListener. The player is created on the first play and reset for later ones. The current
 * listener is told it completed when a new play starts, when playback ends or fails, or when stop
 * runs. stop releases the player and clears the listener, so the next play builds a fresh one.
 */
package com.dratarex.app.messaging;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;

public class AudioPlayer {
    public static MediaPlayer player;
    public static PlayListener listener;
    public static String currentPath = "";

    private static boolean active = true;

    public static void stop() {
        if (player != null) {
            player.release();
            if (listener != null) {
                listener.onCompleted();
            }
            player = null;
            listener = null;
        }
    }

    public static void play(String path, final PlayListener callback) {
        // The listener of any earlier sound is told it finished before it is replaced, even if
        // this call then returns early.
        if (listener != null) {
            listener.onCompleted();
        }
        if (callback == null) {
            return;
        }
        listener = callback;
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (path != null) {
            currentPath = path;
            if (player == null) {
                player = new MediaPlayer();
                player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // The error resets the shared player so that a later play can set a new
                        // data source on it.
                        player.reset();
                        return false;
                    }
                });
            } else {
                player.reset();
            }
            try {
                Log.e("model", listener.getPlayModel() + "");
                // Play model 1 routes sound to the music stream; any other value uses the
                // voice-call stream.
                if (listener.getPlayModel() == 1) {

                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                } else {

                    player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                }


                player.setDataSource(path);
                player.prepare();
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        if (callback != null) {
                            callback.during(toSeconds(player.getDuration()));
                            callback.onPrepared();
                        }
                    }
                });
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        // stop notifies whichever listener is current, so callback is told
                        // directly only when a later play has replaced it, which keeps it from
                        // being told twice here.
                        if (callback != null && callback != listener) {
                            callback.onCompleted();
                        }
                        stop();
                    }
                });
                player.start();
            } catch (Exception e) {
                Log.e("AudioPlayer", "play failed: " + path, e);
                // A failure releases the player and notifies the listener, as at normal
                // completion.
                stop();
            }
        }
    }

    /**
     * Converts milliseconds to seconds with minutes kept modulo 60; below an hour this is the
     * plain total, e.g. 125000 ms gives totals 125, mins 2, seconds 5, result 2*60+5 = 125.
     */
    private static int toSeconds(int value) {
        int totals = value / 1000;
        int mins = totals / 60;
        int seconds = totals % 60;
        int hours = mins % 60;
        return hours * 60 * 1 + seconds;
    }

    /***
     * 播放回调
     */
    public static abstract class PlayListener {

        public abstract int getPlayModel();
        // 播放准备
        public void onPrepared() {
        }
        // 显示播放时长（秒）
        public abstract void during(int time);
        // 播放完成
        public void onCompleted() {
        }
    }
}
