/*
 * A horizontal row of play button, position text, seek bar, length text and a text screen switch,
 * all built in code. The player pushes state in through setPlaying, setProgress and setScreenMode.
 * Clicks and finished drags go out to a single ControlListener. While a drag is under way the
 * tracking flag makes setProgress return early, so periodic updates cannot pull the thumb away
 * from the finger. When the drag ends, the dropped position is reported once through onSeek.
 */
package com.dratarex.vp.android.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * The control bar of VPPlayer: play/pause, position, seek bar, length and the full-screen switch.
 * It only shows state and passes the user's actions on to its ControlListener.
 */
public class MediaController extends LinearLayout {

    public enum ScreenMode {
        NORMAL, FULL
    }

    public interface ControlListener {
        void onPlayPause();

        /** The user dragged the bar to this position, in milliseconds. */
        void onSeek(int position);

        void onScreenSwitch();
    }

    private final ImageView playButton;
    private final TextView positionText;
    private final SeekBar seekBar;
    private final TextView durationText;
    private final TextView screenButton;

    private ScreenMode screenMode = ScreenMode.NORMAL;
    private ControlListener listener;
    /**
     * True from the first touch on the bar until it is released; setProgress skips all updates
     * while it is set.
     */
    private boolean tracking = false;

    public MediaController(Context context) {
        this(context, null);
    }

    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.parseColor("#80000000"));
        int pad = dp(6);
        setPadding(pad, pad, pad, pad);

        playButton = new ImageView(context);
        playButton.setImageResource(android.R.drawable.ic_media_play);
        addView(playButton, new LayoutParams(dp(32), dp(32)));

        positionText = timeText(context);
        addView(positionText);

        seekBar = new SeekBar(context);
        // A width of 0 with weight 1 gives the bar all the width that the buttons and texts leave
        // over.
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        durationText = timeText(context);
        addView(durationText);

        // The screen switch reuses the time-text style, and setScreenMode gives it its first
        // label.
        screenButton = timeText(context);
        screenButton.setPadding(dp(8), 0, dp(4), 0);
        addView(screenButton);
        setScreenMode(ScreenMode.NORMAL);

        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPlayPause();
                }
            }
        });
        screenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onScreenSwitch();
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only drags update the position text live, because programmatic changes come
                // through setProgress, which sets the text itself.
                if (fromUser) {
                    positionText.setText(format(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                tracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Cleared before onSeek, so the player's next setProgress can move the bar again.
                tracking = false;
                if (listener != null) {
                    listener.onSeek(bar.getProgress());
                }
            }
        });
        // Starts with an empty bar and both texts at "00:00".
        setProgress(0, 0);
    }

    public void setControlListener(ControlListener listener) {
        this.listener = listener;
    }

    public ScreenMode getScreenMode() {
        return screenMode;
    }

    /**
     * Only the label and the stored mode change; what the switch does is left to the listener.
     */
    public void setScreenMode(ScreenMode mode) {
        this.screenMode = mode;
        screenButton.setText(mode == ScreenMode.FULL ? "退出全屏" : "全屏");
    }

    public void setPlaying(boolean playing) {
        playButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    /** Both in milliseconds. The bar is left alone while the user drags it. */
    public void setProgress(int position, int duration) {
        if (tracking) {
            return;
        }
        // Negative values are clamped to 0 before they reach the bar, and format() clamps the
        // texts the same way.
        seekBar.setMax(Math.max(duration, 0));
        seekBar.setProgress(Math.max(position, 0));
        positionText.setText(format(position));
        durationText.setText(format(duration));
    }

    /** Milliseconds as "mm:ss", or "hh:mm:ss" from one hour on; e.g. 65400 gives "01:05". */
    static String format(int millis) {
        // Example: 3725000 ms gives 3725 s and 1 hour, so the result is "01:02:05", with minutes
        // 62 % 60 = 2 and seconds 5.
        int seconds = Math.max(millis, 0) / 1000;
        int hours = seconds / 3600;
        if (hours > 0) {
            // Locale.US keeps the digits ASCII whatever the device locale.
            return String.format(Locale.US, "%02d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private TextView timeText(Context context) {
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        text.setPadding(dp(4), 0, dp(4), 0);
        return text;
    }

    private int dp(int value) {
        // Converts density-independent pixels to pixels and truncates, e.g. dp(6) is 12 at density
        // 2.0.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
