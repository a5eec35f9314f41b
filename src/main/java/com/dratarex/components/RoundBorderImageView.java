/*
 * Lets RoundImageView draw the clipped image first, then strokes a ring over its edge. The width
 * is read once from XML; the color can also be changed later.
 */
package com.dratarex.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * 带边框的圆形图片（头像）：边框颜色、宽度可在XML（border_color、border_width）或代码中设置
 */
public class RoundBorderImageView extends RoundImageView {

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int borderWidth;

    public RoundBorderImageView(Context context) {
        this(context, null);
    }

    public RoundBorderImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundBorderImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundBorderImageView);
        // The width defaults to 1dp and, with no setter, stays fixed after construction.
        borderWidth = a.getDimensionPixelSize(R.styleable.RoundBorderImageView_border_width, dp(1));
        // The color defaults to opaque white.
        int borderColor = a.getColor(R.styleable.RoundBorderImageView_border_color, 0xffffffff);
        a.recycle();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = getRadius();
        if (borderWidth > 0 && radius > 0) {
            // A stroke is centered on its path, so pulling the radius in by half the width keeps
            // the whole ring inside the clipped circle. For example, radius 50 and width 4 draw at
            // 48, and the ring covers 46–50.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - borderWidth / 2f, borderPaint);
        }
    }
}
