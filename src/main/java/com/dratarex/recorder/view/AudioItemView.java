/*
 * A list row that shows one AudioItem's name and formatted duration, with check, play/stop and
 * delete controls. The check and play controls flip flags stored on the AudioItem itself, swap the
 * matching drawable and then report to the AudioItemListener. The bound item, not the view,
 * therefore holds the checked and playing state. Until setItem binds an item the toggles change
 * nothing, but the listener is still called, with a null item. The uuid is a caller-assigned value
 * that the view only stores and returns.
 */
package com.dratarex.recorder.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratarex.recorder.AppResources;
import com.dratarex.recorder.core.audio.AudioItem;
import com.dratarex.recorder.core.audio.TimeFormatter;

public class AudioItemView extends LinearLayout {
    private LinearLayout checkLayout;
    private ImageView checkView;
    private TextView nameView;
    private TextView timeView;
    private ImageView actionView;
    private TextView deleteView;

    /**
     * Set and read only by callers; nothing in this view uses it.
     */
    private long uuid;
    private AudioItemListener listener;
    private AudioItem item;

    public AudioItemView(Context context) {
        this(context, null);
    }

    public AudioItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioItemView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(
                AppResources.LayoutRes.rc_recorder_voiceitem, this);

        checkView = (ImageView) findViewById(AppResources.IdRes.iv_item_check);
        nameView = (TextView) findViewById(AppResources.IdRes.tv_item_name);
        timeView = (TextView) findViewById(AppResources.IdRes.tv_item_time);
        actionView = (ImageView) findViewById(AppResources.IdRes.tv_item_action);
        deleteView = (TextView) findViewById(AppResources.IdRes.tv_item_delete);
        checkLayout = (LinearLayout) findViewById(AppResources.IdRes.ll_item_check);

        // Turning off sound effects on the three clickable controls stops them playing the system
        // click sound when tapped.
        checkLayout.setSoundEffectsEnabled(false);
        actionView.setSoundEffectsEnabled(false);
        deleteView.setSoundEffectsEnabled(false);

        deleteView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passes the current item, which is null if setItem has not run yet.
                    listener.onDelete(AudioItemView.this, item);
                }
            }
        });

        actionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item != null) {
                    // Flips the item's play flag and shows the stop drawable while it is playing.
                    item.setPlay(!item.isPlay());
                    actionView.setBackgroundResource(item.isPlay() ? AppResources.DrawableRes.rc_recorder_stop
                            : AppResources.DrawableRes.rc_recorder_action);
                }
                if (listener != null) {
                    // A state of 0 means the item has just switched to playing, and 1 means it
                    // stopped or there is no item. For example, tapping an idle item sets isPlay
                    // to true, so the listener gets 0.
                    listener.onAction(AudioItemView.this, item != null ? (!item.isPlay() ? 1 : 0) : 1, item);
                }
            }
        });

        checkLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item != null) {
                    item.setChecked(!item.isChecked());
                    checkView.setBackgroundResource(item.isChecked() ? AppResources.DrawableRes.rc_recorder_checked
                            : AppResources.DrawableRes.rc_recorder_unchecked);
                }
                if (listener != null) {
                    // The listener gets the item only when it is now checked; unchecking, or
                    // tapping with no item bound, reports null.
                    listener.onSelected(AudioItemView.this, item != null && item.isChecked() ? item : null);
                }
            }
        });
    }

    /**
     * Clears the flag and the icon without notifying the listener, and does nothing before an item
     * is bound.
     */
    public void clearChecked() {
        if (item != null) {
            item.setChecked(false);
            checkView.setBackgroundResource(AppResources.DrawableRes.rc_recorder_unchecked);
        }
    }

    /**
     * Like clearChecked, this resets the play flag and icon silently, without a listener call.
     */
    public void stopPlaying() {
        if(item != null){
            item.setPlay(false);
            actionView.setBackgroundResource(AppResources.DrawableRes.rc_recorder_action);
        }
    }

    public long getUuid() {
        return uuid;
    }

    public void setAudioItemListener(AudioItemListener listener) {
        this.listener = listener;
    }

    /**
     * A null item is ignored and the previous item stays bound. The icons are reset to unchecked
     * and idle without reading the item's own checked or play flags.
     */
    public void setItem(AudioItem item) {
        if (item == null) {
            return;
        }
        this.item = item;
        checkView.setBackgroundResource(AppResources.DrawableRes.rc_recorder_unchecked);
        nameView.setText(this.item.getName());
        // Uses the same formatter AudioPlayerView uses for its total-time label.
        timeView.setText(TimeFormatter.format(this.item.getTime()));
        actionView.setBackgroundResource(AppResources.DrawableRes.rc_recorder_action);
    }

    public void setUuid(long uuid) {
        this.uuid = uuid;
    }

    public interface AudioItemListener {
        public void onAction(AudioItemView audioItemView, int state, AudioItem item);

        public void onSelected(AudioItemView audioItemView, AudioItem item);

        public void onDelete(AudioItemView audioItemView, AudioItem item);
    }
}
