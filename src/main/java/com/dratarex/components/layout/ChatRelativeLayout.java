/*
 * Draws a chat-bubble background for a RelativeLayout: a rounded rectangle with a small triangular
 * pointer on its left or right edge. The constructor reads the corner radius, pointer side and a
 * color state list from XML attributes into fields. On each draw, onDraw hands the canvas to
 * drawBubble, which picks the fill color for the current drawable state and builds one Path from
 * those fields. The setters change the same fields and invalidate, so the next draw uses the new
 * values.
 */
package com.dratarex.components.layout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import app.res.components.common.R;

/**
 * 对话框视图
 */
public class ChatRelativeLayout extends RelativeLayout {

	/**
	 * One Paint is reused for every draw; drawBubble sets its color again each time.
	 */
	private Paint paint; // 画笔

	/**
	 * Held in pixels; setBorderRadius converts from dp before storing.
	 */
	private int borderRadius;// 圆角弧度

	private ColorStateList backgroundColor;

	/**
	 * 0 puts the pointer on the right and 1, the XML default, puts it on the left.
	 */
	private int cornerPosition;// 箭头显示的位置;

	public ChatRelativeLayout(Context context) {
		this(context, null);
	}

	public ChatRelativeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChatRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Giving the layout a background makes the framework call onDraw for this ViewGroup, and
		// the transparent color paints nothing under the bubble.
		this.setBackgroundResource(android.R.color.transparent);
		// 初始化画笔
		paint = new Paint();
		paint.setAntiAlias(true);
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.ChatRelativeLayout);
		// 默认弧度为5dp
		borderRadius = ta.getDimensionPixelSize(
				R.styleable.ChatRelativeLayout_cr_border_radius,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						5, this.getResources().getDisplayMetrics()));
		cornerPosition = ta.getInt(
				R.styleable.ChatRelativeLayout_cr_corner_position, 1);
		backgroundColor = ta
				.getColorStateList(R.styleable.ChatRelativeLayout_cr_background);

		// Without a cr_background attribute the bubble falls back to plain white for every state.
		if (backgroundColor == null) {
			backgroundColor = ColorStateList.valueOf(this.getResources()
					.getColor(R.color.cp_white));
		}
		ta.recycle();
	}

	private void drawBubble(Canvas canvas) {

		// 内框颜色
		paint.setColor(backgroundColor.getColorForState(this.getDrawableState(),
				backgroundColor.getDefaultColor()));

		/**
		 * 构建路径
		 */
		Path path = new Path();
		// The 13-pixel strip is raw pixels, not dp. With width 200 and radius 10, the rectangle
		// spans x 0 to 187 and the triangle has corners (187,13), (200,13) and (187,23).
		if (cornerPosition == 0) { // 尖角在右侧
			// 用矩形去减去右边13的宽度。目的是为了绘制矩形圆角弧度和尖角
			path.addRoundRect(
					new RectF(0, 0, this.getWidth() - 13, this.getHeight()),
					Float.parseFloat(String.valueOf(borderRadius)),
					Float.parseFloat(String.valueOf(borderRadius)),
					Path.Direction.CW);
			/**
			 * 绘制三角形
			 */
			// 设置矩形的尖角

			// 第一个点
			path.moveTo(this.getWidth() - 13, borderRadius + 3);

			// 第二个点
			path.lineTo(this.getWidth(), borderRadius + 3);

			// 第三个点
			path.lineTo(this.getWidth() - 13, 13 + borderRadius);

			// 回到第一个点形成封闭连线
			path.lineTo(this.getWidth() - 13, 3 + borderRadius);
		}
		// This mirrors the right-side case: with radius 10, the rectangle starts at x 13 and the
		// triangle has corners (13,13), (0,13) and (13,23).
		if (cornerPosition == 1) { // 尖角在左侧
			path.addRoundRect(
					new RectF(13, 0, this.getWidth(), this.getHeight()),
					Float.parseFloat(String.valueOf(borderRadius)),
					Float.parseFloat(String.valueOf(borderRadius)),
					Path.Direction.CW);
			/**
			 * 绘制三角形
			 */
			// 设置矩形的尖角

			// 第一个点
			path.moveTo(13, borderRadius + 3);

			// 第二个点
			path.lineTo(0, borderRadius + 3);

			// 第三个点
			path.lineTo(13, 13 + borderRadius);

			// 回到第一个点形成封闭连线
			path.lineTo(13, 3 + borderRadius);

		}
		// 绘制对话框
		canvas.drawPath(path, paint);
	}

	/**
	 * dp转px
	 * 
	 * @param dpValue
	 */
	public int dpToPx(int dpValue) {
		// applyDimension returns a float and the cast truncates it, so 5dp at density 1.5 gives
		// 7.5 and then 7.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dpValue, this.getResources().getDisplayMetrics());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawBubble(canvas);
	}

	/**
	 * 设置圆角弧度
	 * 
	 * @param borderRadius 以dp为单位
	 */
	public void setBorderRadius(int borderRadius) {
		// The argument is converted to pixels first, so the comparison below is between two pixel
		// values.
		borderRadius = dpToPx(borderRadius);
		if (this.borderRadius != borderRadius) {
			this.borderRadius = borderRadius;
			invalidate();
		}
	}

	/**
	 * 设置显示的位置，只接受0和1，其他值按1处理
	 */
	public void setCornerPosition(int cornerPosition) {
		// Layout and redraw are requested only when the value actually changes.
		if (this.cornerPosition != cornerPosition) {
			this.cornerPosition = cornerPosition;
			if (this.cornerPosition != 1 && this.cornerPosition != 0) {
				this.cornerPosition = 1;
			}
			requestLayout();
			invalidate();
		}
	}

	/**
	 * A single color replaces the whole state list, so pressed and other states no longer get
	 * their own colors.
	 */
	public void setCrBackgroundColor(int color) {
		backgroundColor = ColorStateList.valueOf(color);
		invalidate();
	}
}
