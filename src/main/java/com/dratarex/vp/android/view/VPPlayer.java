package com.dratarex.vp.android.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratarex.vp.android.model.MediaItem;
import com.dratarex.vp.android.model.MediaSource;
import com.dratarex.vp.core.debug.ExceptionLogger;

import java.util.ArrayList;

/**
 * The lecture player: plays the first source of the provider's first MediaItem on a MediaPlayer,
 * video on a TextureView, audio under the cover image. load() shows the item and waits for the
 * play button; play() starts at once. Playback starts at the callback's seekPositon() (seconds)
 * and stops when the item's trial minutes (trylookTime, 0: none) are used up. Use on the UI thread.
 */
public class VPPlayer extends FrameLayout {

    /** What the page hears of the player. Positions are in milliseconds. */
    public interface PlayCallback {
        /** Asked before playing; false stops the start and calls onLogin. */
        boolean validatedLogin();

        void onLogin();

        /** Playback started or went on at this position. */
        void onPlaying(int position);

        /** The user asked for full screen. */
        void onFullScreen(int position);

        /** The user asked to leave full screen. */
        void onNormalScreen(int position);

        /** Playback stopped before the end: paused by the user or the trial time is used up. */
        void onStopVideo();

        /** Where to start, in seconds (0: the beginning). */
        int seekPositon();

        /** The start position has been reached. */
        void onSeekOver();

        /** The item played to its end. */
        void onPlayFinish();
    }

    private static final int PROGRESS_INTERVAL = 1000;

    private final TextureView textureView;
    private final ImageView coverView;
    private final TextView titleView;
    private final ImageView bigPlayButton;
    private final MediaController controller;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private PlayerDataProvider dataProvider;
    private PlayCallback callback;

    private MediaItem item;
    private MediaSource source;
    private MediaPlayer player;
    private Surface surface;
    private boolean prepared = false;
    /** Set by pause() when it stopped a playing clip, so resume() goes on with it. */
    private boolean pausedByHost = false;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (player == null || !prepared) {
                return;
            }
            int position = player.getCurrentPosition();
            controller.setProgress(position, player.getDuration());
            if (player.isPlaying()) {
                if (trialLimit() > 0 && position >= trialLimit()) {
                    stopAtTrialEnd();
                    return;
                }
                if (callback != null) {
                    callback.onPlaying(position);
                }
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public VPPlayer(Context context) {
        this(context, null);
    }

    public VPPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VPPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);

        textureView = new TextureView(context);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                surface = new Surface(texture);
                if (player != null) {
                    player.setSurface(surface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                if (player != null) {
                    player.setSurface(null);
                }
                if (surface != null) {
                    surface.release();
                    surface = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });

        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleView.setPadding(dp(10), dp(8), dp(10), dp(8));
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        bigPlayButton = new ImageView(context);
        bigPlayButton.setImageResource(android.R.drawable.ic_media_play);
        addView(bigPlayButton, new LayoutParams(dp(56), dp(56), Gravity.CENTER));
        bigPlayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });

        controller = new MediaController(context);
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        controller.setControlListener(new MediaController.ControlListener() {
            @Override
            public void onPlayPause() {
                if (isPlaying()) {
                    pauseByUser();
                } else {
                    play();
                }
            }

            @Override
            public void onSeek(int position) {
                if (player != null && prepared) {
                    if (trialLimit() > 0) {
                        position = Math.min(position, trialLimit());
                    }
                    player.seekTo(position);
                }
            }

            @Override
            public void onScreenSwitch() {
                if (callback == null) {
                    return;
                }
                if (controller.getScreenMode() == MediaController.ScreenMode.FULL) {
                    callback.onNormalScreen(getPosition());
                } else {
                    callback.onFullScreen(getPosition());
                }
            }
        });
    }

    public VPPlayer setScreenMode(MediaController.ScreenMode mode) {
        controller.setScreenMode(mode);
        if (mode == MediaController.ScreenMode.NORMAL && dataProvider != null) {
            dataProvider.lockPortrait();
        }
        return this;
    }

    public VPPlayer setDataProvider(PlayerDataProvider provider) {
        this.dataProvider = provider;
        return this;
    }

    public VPPlayer setVideoPlayCallback(PlayCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Takes the provider's first item and shows its title and cover; nothing plays yet. Without an
     * item or a source the player stays empty.
     */
    public void load() {
        releasePlayer();
        item = null;
        source = null;
        if (dataProvider != null) {
            ArrayList<MediaItem> items = dataProvider.getMediaItems();
            if (items != null && !items.isEmpty()) {
                item = items.get(0);
                if (item.getSources() != null && !item.getSources().isEmpty()) {
                    source = item.getSources().get(0);
                }
            }
            dataProvider.loadCoverImage(coverView);
        }
        titleView.setText(item != null ? item.getTitle() : "");
        coverView.setVisibility(View.VISIBLE);
        bigPlayButton.setVisibility(View.VISIBLE);
        controller.setPlaying(false);
        controller.setProgress(0, 0);
    }

    /**
     * Starts playing (loading the item first if load() was not called), or goes on after a pause.
     */
    public void play() {
        if (callback != null && !callback.validatedLogin()) {
            callback.onLogin();
            return;
        }
        if (source == null) {
            load();
            if (source == null) {
                return;
            }
        }
        bigPlayButton.setVisibility(View.GONE);
        if (player != null) {
            if (prepared && !player.isPlaying()) {
                start();
            }
            return;
        }
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        prepared = false;
        try {
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setDataSource(source.getUrl());
            if (surface != null) {
                mp.setSurface(surface);
            }
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer p) {
                    if (p != player) {
                        return;
                    }
                    prepared = true;
                    int seek = callback != null ? callback.seekPositon() * 1000 : 0;
                    if (seek > 0) {
                        p.seekTo(seek);
                    }
                    if (!pausedByHost) {
                        start();
                    }
                }
            });
            mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer p) {
                    if (p == player && callback != null) {
                        callback.onSeekOver();
                    }
                }
            });
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer p) {
                    if (p != player) {
                        return;
                    }
                    handler.removeCallbacks(progressTask);
                    controller.setPlaying(false);
                    controller.setProgress(p.getDuration(), p.getDuration());
                    releasePlayer();
                    coverView.setVisibility(View.VISIBLE);
                    bigPlayButton.setVisibility(View.VISIBLE);
                    if (callback != null) {
                        callback.onPlayFinish();
                    }
                }
            });
            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer p, int what, int extra) {
                    if (p == player) {
                        ExceptionLogger.log(new IllegalStateException("MediaPlayer error " + what + "/" + extra));
                        stopPlayer();
                    }
                    return true;
                }
            });
            mp.prepareAsync();
        } catch (Exception e) {
            ExceptionLogger.log(e);
            stopPlayer();
        }
    }

    /** The host page is going to the background: a playing clip pauses and resume() goes on. */
    public void pause() {
        if (isPlaying()) {
            player.pause();
            pausedByHost = true;
            handler.removeCallbacks(progressTask);
            controller.setPlaying(false);
        } else if (player != null && !prepared) {
            pausedByHost = true;
        }
    }

    /** The host page is back: goes on with a clip that pause() stopped. */
    public void resume() {
        if (pausedByHost && player != null) {
            pausedByHost = false;
            if (prepared) {
                start();
            }
        }
    }

    /** Ends playback for good and frees the player; the host calls it when it is destroyed. */
    public void release() {
        handler.removeCallbacks(progressTask);
        releasePlayer();
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    /** Position in milliseconds; 0 while nothing is loaded. */
    public int getPosition() {
        return player != null && prepared ? player.getCurrentPosition() : 0;
    }

    private void start() {
        if (trialLimit() > 0 && player.getCurrentPosition() >= trialLimit()) {
            stopAtTrialEnd();
            return;
        }
        player.start();
        pausedByHost = false;
        // Audio keeps the cover; video shows its picture instead.
        coverView.setVisibility(isVideo() ? View.GONE : View.VISIBLE);
        bigPlayButton.setVisibility(View.GONE);
        controller.setPlaying(true);
        handler.removeCallbacks(progressTask);
        progressTask.run();
    }

    private void pauseByUser() {
        player.pause();
        pausedByHost = false;
        handler.removeCallbacks(progressTask);
        controller.setPlaying(false);
        bigPlayButton.setVisibility(View.VISIBLE);
        if (callback != null) {
            callback.onStopVideo();
        }
    }

    private void stopAtTrialEnd() {
        player.pause();
        player.seekTo(trialLimit());
        handler.removeCallbacks(progressTask);
        controller.setPlaying(false);
        controller.setProgress(trialLimit(), player.getDuration());
        bigPlayButton.setVisibility(View.VISIBLE);
        if (callback != null) {
            callback.onStopVideo();
        }
    }

    /** A failed clip: the player is dropped and the play button shown to try again. */
    private void stopPlayer() {
        handler.removeCallbacks(progressTask);
        releasePlayer();
        controller.setPlaying(false);
        coverView.setVisibility(View.VISIBLE);
        bigPlayButton.setVisibility(View.VISIBLE);
        if (callback != null) {
            callback.onStopVideo();
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
        }
        player = null;
        prepared = false;
        pausedByHost = false;
    }

    /** The trial length in milliseconds; 0 when the whole item may be played. */
    private int trialLimit() {
        return item != null ? item.getTrylookTime() * 60 * 1000 : 0;
    }

    private boolean isVideo() {
        return source != null && source.getType() == 1;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
