/*
 * Draws a two-state switch from scaled bitmaps and keeps its checked state in its own field. A
 * touch counts either as a tap, which calls performClick, or as a drag, during which the thumb
 * follows the finger. Both end in animateTo, which moves the thumb at a fixed speed on a Handler
 * every 16 ms until it reaches an end. Reaching an end calls setChecked shortly afterwards, which
 * snaps thumb and background to that side and notifies both checked-change listeners.
 */
package com.dratarex.components.buttons;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import gen.components.library.res.R;

public class SwitchButton extends CheckBox {
	/**
	 * Fallback bitmap size in pixels when switchWidth or switchHeight is missing or zero; its
	 * 82:50 ratio is also the aspect enforced in initView.
	 */
	private final int defaultWidth = 82;
	private final int defaultHeight = 50;
	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
	private CompoundButton.OnCheckedChangeListener onCheckedChangeWidgetListener;
	private Bitmap checkedBitmap;
	private Bitmap uncheckedBitmap;
	private Bitmap thumbNormal;
	private Bitmap thumbPressed;
	private Bitmap thumb;
	private Bitmap background;
	private Paint paint;
	private RectF bounds;
	
	private float viewWidth; // = checkedBitmap.getWidth()
	private float viewHeight; // = checkedBitmap.getHeight()
	private float thumbWidth; // = thumb.getWidth()
	private float thumbX;
	private float maxThumbX;
	private float minThumbX;
	
	private float velocity;
	
	private boolean animating;
	private float position;
	private float dragDistance;
	/**
	 * Thumb speed in dp per second. At density 2 it becomes 700 px/s, so each 16 ms step moves 700
	 * * 16 / 1000 = 11.2 px, and the 32 px travel of the default 82 px track with a 50 px thumb
	 * takes three steps.
	 */
	private final float maxDragDp = 350F;
	private boolean checked = true;
	/**
	 * Set while listeners run, so a listener that calls setChecked updates the view without the
	 * listeners being called again.
	 */
	private boolean notifying;
	private ClickRunnable clickRunnable;
	private boolean pendingChecked;
	private int pressTimeout;
	private float downX;
	private float downY;
	private float touchStartThumbX;
	private int touchSlop;
	private final int enabledAlpha = 255;
	private int currentAlpha = 255;
	
	/**
	 * 停止动画
	 */
	private void stopAnimating() {
		this.animating = false;
	}
	
	/**
	 * Each run performs one step and reschedules itself a frame later; once animating is cleared,
	 * the pending run returns without rescheduling, ending the loop.
	 */
	private final class AnimationRunnable implements Runnable {
		private AnimationRunnable() {
		}
		
		public void run() {
			if (!SwitchButton.this.animating) {
				return;
			}
			SwitchButton.this.animationStep();
			SwitchButton.this.postDelayedFrame(this);
		}
	}
	
	private class ClickRunnable implements Runnable {
		private ClickRunnable() {
		}
		
		public void run() {
			performClick();
		}
	}
	
	private void animationStep() {
		// velocity is in pixels per second and a frame lasts 16 ms, so this is one frame's
		// distance; its sign sets the direction.
		position += ((velocity * 16f) / 1000f);
		if (position <= minThumbX) {
			stopAnimating();
			position = minThumbX;
			setCheckedDelayed(false);
		} else if (position >= maxThumbX) {
			stopAnimating();
			position = maxThumbX;
			setCheckedDelayed(true);
		}
		this.thumbX = position;
		invalidate();
	}
	
	/**
	 * Because the change is posted 10 ms later, isChecked still returns the old value right after
	 * the thumb reaches the end.
	 */
	private void setCheckedDelayed(final boolean checked) {
		this.postDelayed(new Runnable() {
			@Override public void run () {
				SwitchButton.this.setChecked(checked);
			}
		}, 10);
	}

	public void postDelayedFrame(Runnable runnable) {
		Message msg = new Message();
		msg.what = 1000;
		msg.obj = runnable;
		handler.sendMessageDelayed(msg, 16);
	}

	/**
	 * Built without an explicit Looper, so it uses the Looper of the thread constructing the view;
	 * only messages tagged 1000 are run.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 1000:
					if(msg.obj!=null)
						((Runnable)msg.obj).run();
					break;
			}
		}
	};
	
	private void animateTo(boolean checked) {
		animating = true;
		// dragDistance serves as the speed here and the sign picks the end. If the thumb already
		// sits at that end, the first step clamps at once and setChecked sees no change.
		velocity = checked ? dragDistance : -dragDistance;
		position = thumbX;
		new AnimationRunnable().run();
	}
	
	private void initView(Context context, AttributeSet attributeSet) {
		paint = new Paint();
		paint.setColor(Color.WHITE);
		// Recomputed here because field initializers run after the superclass constructor; a
		// disabled view draws at 255 / 3 = 85.
		currentAlpha = isEnabled() ? enabledAlpha : (enabledAlpha / 3);
		
		Resources resources = context.getResources();
		
		TypedArray arr = context.obtainStyledAttributes(attributeSet, R.styleable.SwitchButton);
		int width = arr.getDimensionPixelSize(R.styleable.SwitchButton_switchWidth, 0);
		int height = arr.getDimensionPixelSize(R.styleable.SwitchButton_switchHeight, 0);
		arr.recycle();
		
		// Keeps the 82:50 shape by shrinking the too-long side: for 200 x 100 px the aspect 2.0
		// exceeds 1.64, so width becomes (int)(1.64 * 100) = 164; for 100 x 100, height becomes
		// 60.
		if(width > 0 && height > 0) {
			float aspect = (float) width / (float) height;
			final float standardAspect = 82f / 50f;
			
			if (aspect > standardAspect) {
				width = (int) (standardAspect * (float) height);
			}else if (aspect < standardAspect) {
				height = (int) ((float) width / standardAspect);
			}
		} else {
			width = this.defaultWidth;
			height = this.defaultHeight;
		}
		
		pressTimeout = ViewConfiguration.getPressedStateDuration() + ViewConfiguration.getTapTimeout();
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		checkedBitmap = BitmapFactory.decodeResource(resources, R.drawable.cp_switch_btn_bg_green);
		uncheckedBitmap = BitmapFactory.decodeResource(resources, R.drawable.cp_switch_btn_bg_white);
		thumbNormal = BitmapFactory.decodeResource(resources, R.mipmap.cp_switch_btn_normal);
		thumbPressed = BitmapFactory.decodeResource(resources, R.mipmap.cp_switch_btn_pressed);
		checkedBitmap = Bitmap.createScaledBitmap(checkedBitmap, width, height, true);
		uncheckedBitmap = Bitmap.createScaledBitmap(uncheckedBitmap, width, height, true);
		thumbNormal = Bitmap.createScaledBitmap(thumbNormal, height, height, true);
		thumbPressed = Bitmap.createScaledBitmap(thumbPressed, height, height, true);

		thumb = thumbNormal;
		background = this.checked ? checkedBitmap : uncheckedBitmap;
		
		viewWidth = checkedBitmap.getWidth();
		viewHeight = checkedBitmap.getHeight();
		thumbWidth = thumbNormal.getWidth();
		
		minThumbX = 0;
		maxThumbX = viewWidth - thumbWidth;
		thumbX = checked ? maxThumbX : minThumbX;
		
		float density = resources.getDisplayMetrics().density;
		dragDistance = (float) ((int) ((maxDragDp * density) + 0.5f));
		
		bounds = new RectF(0, 0, viewWidth, viewHeight);
	}
	
	@Override
	public boolean isChecked() {
		return checked;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The layer applies currentAlpha to background and thumb together, dimming the whole
		// switch when disabled.
		canvas.saveLayerAlpha(bounds, currentAlpha, Canvas.ALL_SAVE_FLAG);
		canvas.drawBitmap(background, 0, 0, paint);
		canvas.drawBitmap(thumb, thumbX, 0, paint);
		canvas.restore();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension((int) viewWidth, (int) viewHeight);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float newX = event.getX();
		float newY = event.getY();
		
		float deltaX = Math.abs(newX - downX);
		float deltaY = Math.abs(newY - downY);

		switch (action) {
			case MotionEvent.ACTION_DOWN: {
				final ViewParent parent = getParent();
				if (parent != null) {
					// Keeps scrolling parents from taking over the gesture while the thumb is
					// dragged.
					parent.requestDisallowInterceptTouchEvent(true);
				}
				downX = newX;
				downY = newY;
				if (isEnabled()) {
					thumb = thumbPressed;
				}
				pendingChecked = checked;
				touchStartThumbX = checked ? maxThumbX : minThumbX;
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				final long time = event.getEventTime() - event.getDownTime();
				final float movedX = touchStartThumbX + event.getX() - downX;
				thumbX = movedX;
				
				if (thumbX >= maxThumbX) {
					thumbX = maxThumbX;
				}
				if (thumbX <= minThumbX) {
					thumbX = minThumbX;
				}
				
				// The switch counts as on once the thumb's left edge passes the point where it
				// would be centred: with an 82 px width and a 50 px thumb, that is x > 16.
				pendingChecked = thumbX > (viewWidth / 2f - thumbWidth / 2f);
				break;
			}
			case MotionEvent.ACTION_UP: {
				thumb = thumbNormal;
				final float time = event.getEventTime() - event.getDownTime();
				
				// Deltas are measured from the ACTION_DOWN position; a short, nearly still touch
				// is a tap, and anything else animates toward the side chosen while dragging.
				if (deltaY < touchSlop && deltaX < touchSlop && time < pressTimeout) {
					if (clickRunnable == null) {
						clickRunnable = new ClickRunnable();
					}
					if (!post(clickRunnable)) {
						performClick();
					}
				} else {
					animateTo(pendingChecked);
				}
				
				break;
			}
			
			case MotionEvent.ACTION_CANCEL: {
				thumb = thumbNormal;
				thumbX = checked ? maxThumbX : minThumbX;
				break;
			}
			
			default:
				break;
		}
		
		invalidate();
		
		// A disabled switch returns false, so after ACTION_DOWN it receives no further events of
		// that gesture.
		return isEnabled();
	}
	
	@Override
	public boolean performClick() {
		// Starts an animation to the opposite side instead of toggling; checked changes only when
		// the animation reaches that end.
		animateTo(!checked);
		return true;
	}
	
	public void setButton(Boolean on) {
		// Moves the thumb and swaps the background without changing checked or notifying
		// listeners, so the picture can differ from isChecked.
		thumbX = on ? maxThumbX : minThumbX;
        background = on ? checkedBitmap : uncheckedBitmap;
        invalidate();
	}
	
	@Override
	public void setChecked(boolean checked) {
		// Only a real change repaints and notifies; setting the current value again does nothing.
		if (this.checked != checked) {
			this.checked = checked;
			this.thumbX = checked ? maxThumbX : minThumbX;
			this.background = this.checked ? checkedBitmap : uncheckedBitmap;
			invalidate();
			
			if (notifying) {
				return;
			}
			notifying = true;
			if (onCheckedChangeListener != null) {
				onCheckedChangeListener.onCheckedChanged(this, this.checked);
			}
			if (onCheckedChangeWidgetListener != null) {
				onCheckedChangeWidgetListener.onCheckedChanged(this, this.checked);
			}
			
			notifying = false;
		}
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		currentAlpha = enabled ? enabledAlpha : (enabledAlpha / 3);
		super.setEnabled(enabled);
	}
	
	@Override
	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener l) {
		onCheckedChangeListener = l;
	}
	
	void setOnCheckedChangeWidgetListener(CompoundButton.OnCheckedChangeListener l) {
		onCheckedChangeWidgetListener = l;
	}
	
	@Override
	public void toggle() {
		setChecked(!checked);
	}
	
	public SwitchButton(Context context) {
		this(context, null);
	}
	
	public SwitchButton(Context context, AttributeSet attributeSet) {
		this(context, attributeSet, android.R.attr.checkboxStyle);
	}
	
	public SwitchButton(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
		this.initView(context, attributeSet);
	}
	
}
