/*
 * Provides a compound recording widget: the constructor inflates the layout and creates one
 * AudioRecorder, and attach wires the record, done and redo buttons and the recorder's listener.
 * Recorder callbacks are moved onto the UI thread through the attached activity, where they update
 * the timer and the action icon. When a finished file arrives, onRecordSaved reads its duration
 * and appends an AudioItemView row to recordsLayout. Rows share selection state through
 * selectedItem and selectedView, and each row plays, stops or deletes its own file. Call attach
 * and setDirPath before the first recording: the listener and dialogs use the activity, and the
 * output path is built from dirPath.
 */
package com.dratarex.recorder.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dratarex.recorder.AppResources.DrawableRes;
import com.dratarex.recorder.AppResources.IdRes;
import com.dratarex.recorder.AppResources.LayoutRes;
import com.dratarex.recorder.core.audio.AudioItem;
import com.dratarex.recorder.core.audio.AudioPlayer;
import com.dratarex.recorder.core.audio.TimeFormatter;
import com.dratarex.recorder.core.record.AudioRecorder;
import com.dratarex.recorder.core.record.RecorderListener;
import com.dratarex.recorder.dialog.NoTitleDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AudioRecorderView extends LinearLayout {

    private TextView timeView, minTimeView, maxTimeView;
    private ImageView actionView, doneView, redoView;

    private LinearLayout recordsLayout;

    /**
     * Seconds recorded in the current take, as last reported by onTick. The done button compares
     * it with minDuration and the action button with maxDuration; it is zeroed on save or redo.
     */
    private int currentTime = 0;

    /**
     * Upper bound in seconds (1800). onTick finishes the take when currentTime reaches it, and the
     * action button refuses to start once it is reached.
     */
    private int maxDuration = 30 * 60;

    /**
     * Shortest take, in seconds, that done accepts. The notice shows it as minDuration / 60
     * minutes, so 180 reads as 3.
     */
    private int minDuration = 3 * 60;

    /**
     * Limit used for the red countdown colour and the max label. It starts at maxDuration and is
     * set back to it on save and redo.
     */
    private int limitTime = maxDuration;

    private AudioRecorder recorder;

    private String dirPath;

    /**
     * Item and row the user has chosen, kept in step by onSelected and cleared by onDelete when
     * the matching uuid is removed. Either may be null.
     */
    private AudioItem selectedItem;

    private AudioItemView selectedView;

    /**
     * Cap on rows in recordsLayout, checked by the action button before a take starts.
     */
    private final int maxRecords = 5;

    /**
     * Set only by attach and null until then. It is needed for runOnUiThread, the dialogs and the
     * permission request.
     */
    private Activity activity;

    public AudioRecorderView(@NonNull Context context) {
        this(context, null);
    }

    public AudioRecorderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioRecorderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(LayoutRes.rc_layout_recorder_voiceview, this);

        timeView = (TextView) findViewById(IdRes.tv_rc_time);
        actionView = (ImageView) findViewById(IdRes.iv_rc_action);
        doneView = (ImageView) findViewById(IdRes.iv_rc_done);
        redoView = (ImageView) findViewById(IdRes.iv_rc_redo);

        recordsLayout = (LinearLayout) findViewById(IdRes.ll_rc_records);

        minTimeView = (TextView) findViewById(IdRes.tv_rc_mintime);
        maxTimeView = (TextView) findViewById(IdRes.tv_rc_maxtime);


        actionView.setSoundEffectsEnabled(false);
        doneView.setSoundEffectsEnabled(false);
        redoView.setSoundEffectsEnabled(false);

        // Labels show the allowed range, formatted by TimeFormatter from the second counts.
        minTimeView.setText(TimeFormatter.format(minDuration) + " <");
        maxTimeView.setText("< " + TimeFormatter.format(limitTime));

        // One recorder serves the whole view; each take reuses it after reset.
        recorder = new AudioRecorder();

    }

    /**
     * Builds one list row for a saved recording and appends it last, so rows stay in save order.
     * Its listener handles playback, deletion after confirmation, and single selection across
     * rows.
     */
    private void addRecordItem(final AudioItem item) {
        final AudioItemView itemView = new AudioItemView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        itemView.setLayoutParams(params);
        itemView.setItem(item);
        // The row's uuid is the current time in milliseconds, which onDelete and onSelected
        // compare to match rows.
        itemView.setUuid(System.currentTimeMillis());
        itemView.setAudioItemListener(new AudioItemView.AudioItemListener() {
            @Override
            public void onAction(final AudioItemView itemView, int action, final AudioItem item) {
                // Any recording in progress is paused before playback, so recording and playback
                // don't run together.
                if (recorder.getOutputFile() != null && recorder != null)
                    recorder.pause();

                if (item != null) {
                    // action 0 starts playback, any other action stops it
                    if (action == 0) {
                        // Playback starts on a new thread. Its completion callback is posted back
                        // through the activity because stopPlaying changes a view.
                        new Thread() {
                            @Override
                            public void run() {
                                AudioPlayer.play(item.getFilePath(), new AudioPlayer.PlayListener() {
                                    @Override
                                    public void onCompleted() {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                itemView.stopPlaying();
                                            }
                                        });
                                    }
                                });
                            }
                        }.start();
                    } else AudioPlayer.stop();
                }
            }

            @Override
            public void onDelete(final AudioItemView itemView, final AudioItem item) {
                // Playback stops as soon as delete is pressed, before the user confirms.
                AudioPlayer.stop();
                new NoTitleDialog(activity, new NoTitleDialog.PositiveListener() {
                    @Override
                    public void onPositive() {
                        // On confirm, the file is deleted from disk and any selection referring to
                        // this item or row is dropped by uuid. The row is then removed, which also
                        // lowers getRecords().
                        if (item != null) {
                            new File(item.getFilePath()).delete();
                            if (selectedItem != null && selectedItem.getUuid() == item.getUuid())
                                selectedItem = null;
                        }
                        if (selectedView != null && selectedView.getUuid() == itemView.getUuid())
                            selectedView = null;
                        recordsLayout.removeView(itemView);
                    }
                }).setButtonText("删除").setMessage("是否要删除该条录音？").show();
            }

            @Override
            public void onSelected(AudioItemView view, AudioItem item) {
                // Only one row stays checked: a different, previously selected row is unchecked.
                if (selectedView != null && selectedView.getUuid() != view.getUuid())
                    selectedView.clearChecked();

                // A null item means the row was deselected, so both selectedView and selectedItem
                // end up null.
                if (item == null) selectedView = null;
                else selectedView = view;

                selectedItem = item;
            }
        });

        // Inserting at the current child count places the row at the end.
        recordsLayout.addView(itemView, recordsLayout.getChildCount(), params);
    }


    /**
     * Runs on the UI thread when a take's file arrives. It resets the counters and timer at once,
     * then, if the file exists, asks AudioPlayer for the duration and adds a row from the during
     * callback.
     */
    private void onRecordSaved(final File file) {
        limitTime = maxDuration;
        currentTime = 0;
        timeView.setTextColor(Color.parseColor("#000000"));
        timeView.setText("00:00");
        // reset the recorder shortly after the output file was handed over
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                recorder.reset();
                timeView.setText("00:00");
            }
        }, 500);

        // A missing file adds no row, though the counters above are still reset.
        if (file.exists()) {

            AudioPlayer.readDuration(file.getAbsolutePath(), new AudioPlayer.PlayListener() {
                @Override
                public void during(int duration) {
                    Log.e("during", String.valueOf(duration));
                    AudioItem audioItem = new AudioItem();
                    audioItem.setName("我的录音");
                    // Integer division by 1000 truncates, so 185999 becomes 185.
                    audioItem.setTime(duration / 1000);
                    audioItem.setFilePath(file.getAbsolutePath());
                    audioItem.setUuid(System.currentTimeMillis());
                    audioItem.setFileSize(getFileSize(file));
                    addRecordItem(audioItem);
                }
            });
        }
    }

    /**
     * True only when the permission state is PERMISSION_GRANTED.
     */
    private boolean hasPermission(Context context, String permission) {
        return ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private long getFileSize(File file) {
        // Reports 0 when the file is missing.
        return file.length();
    }

    /**
     * Receives recorder events and runs each UI change on the UI thread through the attached
     * activity, so it depends on attach having set activity.
     */
    private RecorderListener recorderListener = new RecorderListener() {
        @Override
        public void onOutputFile(final File file) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onRecordSaved(file);
                }
            });
        }

        @Override
        public void onStart() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // While recording, the action button shows the stop drawable.
                    actionView.setBackgroundResource(DrawableRes.rc_recorder_stop);
                }
            });
        }

        @Override
        public void onStop() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Once stopped, the action button shows the record drawable again.
                    actionView.setBackgroundResource(DrawableRes.rc_recorder_action);
                }
            });

        }

        @Override
        public void onTick(final int time) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    currentTime = time;
                    // The timer turns red when 10 seconds or fewer remain: with limitTime 1800,
                    // ticks from 1790 on are red.
                    boolean nearLimit = (limitTime - currentTime) <= 10;
                    timeView.setTextColor(Color.parseColor(nearLimit ? "#FF0000" : "#000000"));
                    timeView.setText(TimeFormatter.format(currentTime));

                    // Reaching maxDuration ends the take automatically, without the minimum check
                    // that done applies.
                    if (currentTime >= maxDuration && recorder != null) {
                        recorder.finish();
                    }
                }
            });
        }
    };

    /**
     * Public way for the host to pause the current take without finishing it and to stop any
     * playback.
     */
    public void stopRecording() {
        if (recorder != null)
            recorder.pause();
        AudioPlayer.stop();
    }

    public void attach(final Activity activity) {
        // A null activity is ignored, and nothing gets wired.
        if (activity == null) return;

        this.activity = activity;

        recorder.setRecorderListener(recorderListener);

        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done needs an existing take. Under minDuration it only shows a notice; otherwise
                // it pauses a running recording and then calls finish.
                if (recorder != null && recorder.getOutputFile() != null) {
                    if (currentTime < minDuration) {
                        new NoTitleDialog(activity, new NoTitleDialog.PositiveListener() {
                            @Override
                            public void onPositive() {

                            }
                        }).setButtonText("知道了").setMessage("录音时间至少为" + (minDuration / 60) + "分钟").show();
                    } else {
                        if (recorder.isRecording()) {
                            recorder.pause();
                        }
                        recorder.finish();
                    }
                } else {
                    Toast.makeText(getContext(), "您还没有开始录音", Toast.LENGTH_SHORT).show();
                }
            }
        });

        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without RECORD_AUDIO it shows a toast and, on API 23 and later, requests the
                // permission with request code 101. Nothing is recorded on this click.
                if (!hasPermission(getContext().getApplicationContext(), Manifest.permission.RECORD_AUDIO)) {
                    Toast.makeText(getContext(), "请开启录音权限，否则无法录音", Toast.LENGTH_SHORT).show();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        AudioRecorderView.this.activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 101);
                    }
                } else {
                    // The row cap is checked first, then the time cap. After that, the button
                    // toggles between pause and start.
                    if (getRecords() >= maxRecords) {
                        Toast.makeText(getContext(), "最多录制" + maxRecords + "条音频", Toast.LENGTH_SHORT).show();
                    } else {
                        if (currentTime < maxDuration) {
                            if (recorder == null)
                                return;

                            AudioPlayer.stop();
                            if (recorder.isRecording()) {
                                recorder.pause();
                            } else {
                                // A new output file is created only when no take is open, so a
                                // start after pause keeps the same file. The name carries a
                                // timestamp down to the second.
                                if (recorder.getOutputFile() == null) {
                                    String path = dirPath + File.separator + "我的录音" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".mp3";
                                    recorder.setOutputFile(new File(path));
                                }

                                // A failed start only logs and shows a toast; the output file set
                                // above stays assigned.
                                try {
                                    recorder.start();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Toast.makeText(getContext(), "请检查是否开启录音权限", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            Toast.makeText(getContext(), "已到录音最大时间", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        redoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Redo only acts when a take exists. It zeroes the counters and discards the take,
                // then resets the recorder after 500 ms and rewrites the timer text at that point
                // too.
                if (recorder.getOutputFile() != null) {
                    limitTime = maxDuration;
                    currentTime = 0;
                    timeView.setTextColor(Color.parseColor("#000000"));
                    timeView.setText("00:00");
                    recorder.discard();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            recorder.reset();
                            timeView.setText("00:00");
                        }
                    }, 500);
                }
            }
        });
    }

    /**
     * Counts the rows in recordsLayout; the maxRecords check uses this count.
     */
    public int getRecords() {
        return recordsLayout.getChildCount();
    }

    public AudioItem getSelectedItem() {
        return selectedItem;
    }

    /**
     * Directory for new takes. It is read when the action button starts a take with no output
     * file.
     */
    public void setDirPath(String path) {
        this.dirPath = path;
    }
}
