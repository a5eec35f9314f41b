/*
 * A text span that draws the characters it covers itself, shifted by fixed X and Y offsets from
 * where normal layout would put them.
 */
package com.dratarex.app.components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

public class OffsetTextSpan extends ReplacementSpan {
	
	private float offsetX = 0f;// 距离左边控件的X坐标
	private float offsetY = 0f;

	public OffsetTextSpan() {
		super();
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end,
			float x, int top, int y, int bottom, Paint paint) {
		
		canvas.drawText(text, start, end, x + offsetX, y + offsetY, paint);
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end,
			Paint.FontMetricsInt fm) {
		
		// Width is the plain measured text; the offsets and fm are not touched, so line height
		// stays the same.
		return (int) paint.measureText(text, start, end);
	}
}
