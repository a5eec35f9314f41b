/*
 * Toggle view that inflates a layout with a container, a label and two icons, and registers itself
 * as its own click listener. Each tap calls toggle, which flips state, tells the
 * StateChangeListener and repaints. updateView alone maps state to background, visible icon and
 * label text and color, and every setter that changes something shown calls it. setState changes
 * state without notifying the listener.
 */
package com.dratarex.components.buttons;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import gen.components.library.res.R;

public class StateButton extends LinearLayout implements
		View.OnClickListener {
	
	private LinearLayout container;
	private TextView label;
	private ImageView onIcon;
	private ImageView offIcon;

	private boolean state = false;
	private String onText = "ON";
	private String offText = "OFF";

	public StateButton(Context context) {
		this(context, null);
	}

	public StateButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StateButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		LayoutInflater.from(context).inflate(R.layout.cp_button_statebutton, this);
		this.container = (LinearLayout) this.findViewById(R.id.ll_cp_state_button);
		this.label = (TextView) this.findViewById(R.id.tv_cp_state_text);
		this.onIcon = (ImageView) this.findViewById(R.id.iv_cp_state_on);
		this.offIcon = (ImageView) this.findViewById(R.id.iv_cp_state_off);
		
		this.setOnClickListener(this);
		// Applies the initial off appearance with the default texts, so the view matches state
		// before any change.
		this.updateView(this.state);
	}
	
	private void toggle() {
		this.state = !this.state;
		
		// The listener runs before updateView, so during the callback getState already returns the
		// new value while the view still shows the old one.
		if(this.listener != null) {
			this.listener.onStateChanged(this.state);
		}
		
		this.updateView(this.state);
	}
	
	private void updateView(boolean state) {
		this.container.setBackgroundResource(state ? R.drawable.cp_statebutton_shape_corner_blue : R.drawable.cp_statebutton_shape_corner_gray);
		this.onIcon.setVisibility(state ? View.VISIBLE : View.GONE);
		this.offIcon.setVisibility(state ? View.GONE : View.VISIBLE);
		this.label.setText(state ? this.onText : this.offText);
		this.label.setTextColor(Color.parseColor(state ? "#45c3f2" : "#FF999999"));
	}
	
	public StateButton setOnText(String onText) {
		this.onText = onText;
		this.updateView(this.state);
		return this;
	}
	
	public StateButton setOffText(String offText) {
		this.offText = offText;
		this.updateView(this.state);
		return this;
	}
	
	public boolean getState() {
		return this.state;
	}

	@Override
	public void onClick(View v) {
		this.toggle();
	}
	
	@Override
	public void setOnClickListener(OnClickListener l) {
		// Any listener passed in is dropped and the view re-registers itself, so taps keep
		// toggling; use setOnStateChangedListener to react to changes.
		super.setOnClickListener(this);
	}
	
	private StateChangeListener listener;
	
	public void setOnStateChangedListener(StateChangeListener listener) {
		this.listener = listener;
	}
	
	public interface StateChangeListener {
		void onStateChanged(boolean state);
	}

	/**
	 * 设置按钮状态
	 */
	public void setState(boolean state) {
		if(state != this.state) {
			this.state = state;
			this.updateView(this.state);
		}
	}
	
	
}
