/*
 * Turns a button into a timed lock. startCountdown disables it and starts the CountDown, whose
 * listener writes the remaining seconds into the label and switches the text between red and gray
 * by the flash flag. When the countdown finishes, the listener cancels the timer, re-enables the
 * button and restores the label and color.
 */
package com.dratarex.components.buttons;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

import com.dratarex.components.countdown.CountDown;

public class HandlerButton extends Button {
	
	private int duration = 60000; // 1 minute
	private CountDown timer;
	private ColorStateList originalColor;
	private String originalText;
	
	public HandlerButton(Context context) {
		this(context, null);
	}

	public HandlerButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HandlerButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// Captured once here, so any text or color set after construction is overwritten by these
		// values when a countdown finishes.
		originalColor = this.getTextColors();
		originalText = this.getText().toString();
		
		initTimer();
	}
	
	private void initTimer() {
		timer = new CountDown(duration, 1000, new CountDown.TickListener() {
			@Override
			public void onTick(int sec, boolean flash) {
				setText(String.valueOf(sec) + "秒后可以重试");
				setTextColor(flash ? Color.RED : Color.GRAY);
			}
	
			@Override
			public void onFinish() {
				timer.cancel();
				
				setEnabled(true);
				
				setText(originalText);
				setTextColor(originalColor);
			}
		});
	}
	
	public void startCountdown() {
		this.setEnabled(false);
		this.timer.start();
	}
	
	/**
	 * The new duration reaches only the timer rebuilt here, so it applies from the next
	 * startCountdown call.
	 */
	public void setHandlerTime(int duration) {
		this.duration = duration;
		initTimer();
	}
}
