package com.dratarex.recorder.core.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * The recorder screens' one shared player (recordings, chosen files, lectures). play() may be
 * called off the UI thread; the player's callbacks then arrive on the main thread. Starting a new
 * clip replaces the current one without telling the old listener; stop() and the end or failure
 * of a clip tell the current listener.
 */
public class AudioPlayer {
    private static MediaPlayer player;
    private static PlayListener listener;
    /** True once the current clip is prepared, so its position can be read. */
    private static boolean prepared = false;

    public static synchronized void play(String path, PlayListener callback) {
        release();
        listener = callback;
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        try {
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setDataSource(path);
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer p) {
                    synchronized (AudioPlayer.class) {
                        if (p != player) {
                            return;
                        }
                        prepared = true;
                        p.start();
                    }
                }
            });
            // Only streamed sources report buffering; percent reaches 100 once fully loaded.
            mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer p, int percent) {
                    PlayListener current = currentListener(p);
                    if (current != null) {
                        current.onBuffering(percent);
                    }
                }
            });
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer p) {
                    PlayListener current = finish(p);
                    if (current != null) {
                        current.onCompleted();
                    }
                }
            });
            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer p, int what, int extra) {
                    PlayListener current = finish(p);
                    if (current != null) {
                        current.onError();
                    }
                    // Handled here, so the completion listener is not called as well.
                    return true;
                }
            });
            mp.prepareAsync();
        } catch (Exception e) {
            // Told on the main thread, like the player's own errors: play() may run on a thread
            // without a Looper, where the listener could not show a toast.
            final PlayListener current = finish(mp);
            if (current != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        current.onError();
                    }
                });
            }
        }
    }

    /**
     * Stops and releases the current clip and tells its listener onCompleted. Does nothing when
     * nothing plays.
     */
    public static void stop() {
        PlayListener current;
        synchronized (AudioPlayer.class) {
            if (player == null) {
                return;
            }
            current = listener;
            release();
        }
        if (current != null) {
            current.onCompleted();
        }
    }

    /**
     * Position of the current clip in milliseconds; 0 while nothing plays or it is still loading.
     */
    public static synchronized int getPosition() {
        if (player == null || !prepared) {
            return 0;
        }
        return player.getCurrentPosition();
    }

    public static synchronized boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    /**
     * Reads the length of a file in milliseconds and hands it to listener.during on the calling
     * thread, without touching the clip that plays. A file that can't be read gives onError.
     */
    public static void readDuration(String path, PlayListener callback) {
        MediaPlayer mp = new MediaPlayer();
        int duration;
        try {
            mp.setDataSource(path);
            mp.prepare();
            duration = mp.getDuration();
        } catch (Exception e) {
            if (callback != null) {
                callback.onError();
            }
            return;
        } finally {
            mp.release();
        }
        if (callback != null) {
            callback.during(duration);
        }
    }

    private static synchronized PlayListener currentListener(MediaPlayer p) {
        return p == player ? listener : null;
    }

    /** Releases p if it is still the current clip and returns the listener to tell. */
    private static synchronized PlayListener finish(MediaPlayer p) {
        if (p != player) {
            p.release();
            return null;
        }
        PlayListener current = listener;
        release();
        return current;
    }

    private static synchronized void release() {
        if (player != null) {
            player.release();
        }
        player = null;
        listener = null;
        prepared = false;
    }

    /**
     * Callbacks of one clip; each screen overrides the ones it needs.
     */
    public static abstract class PlayListener {
        /** Length in milliseconds, from readDuration. */
        public void during(int duration) {
        }

        /** Loaded share of a streamed clip, 0 to 100. */
        public void onBuffering(int percent) {
        }

        /** The clip ended or was stopped. */
        public void onCompleted() {
        }

        /** The clip could not be opened or played. */
        public void onError() {
        }
    }
}
