/*
 * A player panel for one AudioItem: it shows the name, total time and current time, and starts
 * playback through the static AudioPlayer on a background thread. Its record, choose-file and
 * select buttons report through listeners. Click handlers are attached only in setActivity, and
 * worker callbacks post their UI updates through that Activity, so setActivity must be called
 * before the buttons respond. Timer control goes through playbackHandler messages: 0 starts the
 * ProgressTimer, 1 resets playback and 2 cancels the timer. A local file shows its position on
 * every tick, while a source not found on disk shows a buffering percentage until buffering
 * reaches 100.
 */
package com.dratarex.recorder.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dratarex.recorder.AppResources;
import com.dratarex.recorder.core.audio.AudioItem;
import com.dratarex.recorder.core.audio.AudioPlayer;
import com.dratarex.recorder.core.audio.ProgressTimer;
import com.dratarex.recorder.core.audio.TimeFormatter;

import java.io.File;

public class AudioPlayerView extends LinearLayout {
	private TextView nameView;
	private TextView currentTimeView;
	private TextView totalTimeView;
	
	private ImageView playButton;
	public TextView recordButton;
	private TextView selectButton;
	private TextView choiceButton;
	
	private AudioItem audioItem;
	private PlayerListener playerListener;
	private SelectListener selectListener;
	
	private ProgressTimer timer;
	
	private boolean playing = false;
	private int bufferPercent = 0;
	
	/**
	 * Set by setAudioItem to true when the item's path exists on disk; when true, buffering
	 * callbacks are ignored.
	 */
	boolean fileExists = false;
	
	private Activity activity;
	/**
	 * A Handler made with no Looper argument binds to the Looper of the thread that creates the
	 * view. Messages sent from the worker thread and from player callbacks therefore run the timer
	 * and reset code on that thread.
	 */
	private Handler playbackHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what == 0) {
				startTimer();
			}
			
			if(msg.what == 1) {
				resetPlayback();
			}
			
			if(msg.what == 2) {
				cancelTimer();
			}
		}
	};
	
	public AudioPlayerView(Context context) {
		this(context, null);
	}
	
	public AudioPlayerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public AudioPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
        LayoutInflater.from(context).inflate(
                AppResources.LayoutRes.rc_layout_playerview, this);
        
        playButton = (ImageView) findViewById(AppResources.IdRes.tv_play_action);
        nameView = (TextView) findViewById(AppResources.IdRes.tv_audio_name);
        currentTimeView = (TextView) findViewById(AppResources.IdRes.tv_audio_currenttime);
        totalTimeView = (TextView) findViewById(AppResources.IdRes.tv_audio_time);
        
        recordButton = (TextView) findViewById(AppResources.IdRes.btn_record);
        choiceButton = (TextView) findViewById(AppResources.IdRes.btn_choice);
        selectButton = (TextView) findViewById(AppResources.IdRes.btn_select);
    }
	
	private void createTimer() {
		cancelTimer();
		// The timer runs for the item time times 1000 plus 1 milliseconds, ticking every 1000 ms.
		// For example, an item with a time of 5 gives 5001 ms.
		timer = new ProgressTimer(audioItem.getTime() * 1000 + 1, 1000, new ProgressTimer.TickListener() {
			
			@Override
			public void onTick(boolean play, int seconds) {
				if(activity != null) {
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// For a source not on disk, the position is shown only once buffering
							// has reached 100; before that the label keeps the buffering
							// percentage.
							if(!fileExists && bufferPercent >= 100){
								currentTimeView.setText(getCurrentPositionFormat());
							}
							if(fileExists){
								currentTimeView.setText(getCurrentPositionFormat());
							}	
						}
					});
				}
			}
			
			@Override
			public void onFinish() {
				// Dropping the finished timer makes the next startTimer build a fresh one.
				cancelTimer();
			}
		});
	}
		
	private void cancelTimer() {
		if(timer != null) {
			timer.cancel();
		}
		// The field is nulled so that startTimer knows it must create a new timer.
		timer = null;
	}
	
	private void bindListeners() {
		playButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap while already playing, or with no item or file path, goes to reset, so the
				// same button acts as a stop toggle.
				if(audioItem == null || TextUtils.isEmpty(audioItem.getFilePath()) || playing) {
					playbackHandler.sendEmptyMessage(1);
					return;
				}
				// The flag is set on the click's thread before the worker starts, so a second
				// quick tap takes the reset branch instead of starting playback again.
				playing = true;
				new Thread() {
					public void run() {
						//Start Play
						if(activity != null) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									playButton.setBackgroundResource(AppResources.DrawableRes.rc_recorder_stop);
								}
							});
						}
						// play is called on the worker thread, and message 0 is sent only after it
						// returns, which starts the timer.
						AudioPlayer.play(audioItem.getFilePath(), new AudioPlayer.PlayListener() {
							
							@Override
							public void onError() {
								Toast.makeText(getContext(), "无法播放", Toast.LENGTH_SHORT).show();
								playbackHandler.sendEmptyMessage(1);
								
							}
							
							@Override
							public void onCompleted() {
								playbackHandler.sendEmptyMessage(1);
							}
							
							@Override
							public void onBuffering(final int percent) {
								if(fileExists){
									return;//本地文件不执行下面代码
								}
								bufferPercent = percent;
								// If buffering drops below 100 while a timer runs, message 2
								// cancels it so the position stops overwriting the buffering
								// label.
								if(percent < 100 && timer != null) {
									//Cancel Timer while buffering
									playbackHandler.sendEmptyMessage(2);
								}
								// When buffering reaches 100 and no timer exists, the label shows
								// 100% and message 0 starts a new timer.
								if(percent == 100 && timer == null) {
									if(activity != null) {
										activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												currentTimeView.setText("缓冲(" + bufferPercent + "%)");
											}
										});
									}
									//Restart Timer
									playbackHandler.sendEmptyMessage(0);
								}
								// At 100 or more, the percentage label below is skipped.
								if (percent >= 100) {
									return;
								}
								if(activity != null) {
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											currentTimeView.setText("缓冲(" + percent + "%)");
										}
									});
								}
							}
						});
						
						//Start Timer
						playbackHandler.sendEmptyMessage(0);
					};
				}.start();
			}
		});
		
		recordButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(playerListener != null) {
					playerListener.onRecord();
				}
			}
		});

		choiceButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(playerListener != null) {
					playerListener.onChoiceFile();
				}
			}
		});
		
		selectButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(selectListener != null) {
					selectListener.onSelect(audioItem);
				}
			}
		});
	}
	
	/**
	 * Clears the playing flag, stops the shared AudioPlayer, restores the play icon and "00:00"
	 * and cancels the timer. It is reached through message 1 and through stopPlayback.
	 */
	private void resetPlayback() {
		playing = false;
		AudioPlayer.stop();
		if(activity != null) {
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					playButton.setBackgroundResource(AppResources.DrawableRes.rc_recorder_action);
					currentTimeView.setText("00:00");
				}
			});
		}
		cancelTimer();
	}
	
	private String getCurrentPositionFormat() {
		// Converts the player's position from milliseconds to whole seconds before formatting, so
		// 65400 becomes 65.
		return TimeFormatter.format(AudioPlayer.getPosition() / 1000);
	}
	
	public void startTimer() {
		if(audioItem == null) {
			return;
		}
		// An existing timer is reused; otherwise a new one is sized to the current item's time.
		if (timer == null) {
			
			createTimer();
		}
		timer.start();
	}
	
	public void setActivity(Activity activity) {
		this.activity = activity;
		// Each call attaches new click listeners that replace the earlier ones on the same
		// buttons.
		bindListeners();
	}
	
	public void setRecordVisible(boolean visible) {
		if(recordButton != null) {
			recordButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
	
	public void setSelectVisible(boolean visible, SelectListener listener) {
		if(selectButton != null) {
			selectButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
		this.selectListener = listener;
	}
	
	public void stopPlayback() {
		resetPlayback();
	}
	
	public void setChoiceVisible(boolean visible) {
		if(choiceButton != null) {
			choiceButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Resets the current-time label, and clears the name and total-time labels when the item is
	 * null.
	 */
	public void setAudioItem(AudioItem item) {
		this.audioItem = item;
		currentTimeView.setText("00:00");
		if(audioItem != null) {
			nameView.setText(this.audioItem.getName());
			totalTimeView.setText(TimeFormatter.format(this.audioItem.getTime()));
		}else {
			nameView.setText("");
			totalTimeView.setText("00:00");
		}
		fileExists = false;
		if(this.audioItem != null) {
			// A path that does not exist locally is treated as streamed, which turns on the
			// buffering display.
			File file = new File(this.audioItem.getFilePath());
			fileExists = file.exists();
		}
	}
	
	public void setAudioPlayerViewListener(PlayerListener listener) {
		this.playerListener = listener;
	}
	
	/**
	 * Enables or disables the record, select and choice buttons; the play button is not affected.
	 */
	public void setOperateAble(boolean able) {
		recordButton.setEnabled(able);
		selectButton.setEnabled(able);
		choiceButton.setEnabled(able);
	}
	
	public interface SelectListener {
		public void onSelect(AudioItem audioItem);
	}
	
	public interface PlayerListener {
		public void onRecord();
		public void onChoiceFile();
	}
}
