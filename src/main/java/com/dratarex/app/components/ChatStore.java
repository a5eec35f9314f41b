/*
 * Span that draws the text it covers shifted vertically by translationY while keeping the text's
 * plain width.
 */
package com.dratarex.app.components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

/**
 * DotsTextView里一个跳动的点：按translationY上下偏移绘制所覆盖的文字，由ObjectAnimator驱动。
 */
public class ChatStore extends ReplacementSpan {

    private float translationY = 0;

    public void setTranslationY(float translationY) {
        this.translationY = translationY;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // The width is the text's measured width and fm is left untouched, so line layout does not
        // change as the offset moves.
        return (int) paint.measureText(text, start, end);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        // The offset is added to the baseline y: positive values draw lower and negative values
        // draw higher.
        canvas.drawText(text, start, end, x, y + translationY, paint);
    }
}
