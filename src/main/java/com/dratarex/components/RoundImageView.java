/*
 * Clips the image to a circle whose radius comes from the padded content area, centered on the
 * view. setDefaultWidth and setDefaultHeight convert dp to pixels and, when set, replace any
 * measure spec that is not EXACTLY.
 */
package com.dratarex.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * 圆形图片（头像）：图片裁成内切圆显示。
 * setDefaultWidth/setDefaultHeight（dp）给出布局为wrap_content时的尺寸。
 */
public class RoundImageView extends ImageView {

    private final Path clipPath = new Path();
    /**
     * Pixel sizes after dp conversion. 0 means no default is set, and measuring then follows the
     * parent.
     */
    private int defaultWidth;
    private int defaultHeight;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.CENTER_CROP);
    }

    /** 默认宽度，单位dp */
    public void setDefaultWidth(int widthDp) {
        this.defaultWidth = dp(widthDp);
        requestLayout();
    }

    /** 默认高度，单位dp */
    public void setDefaultHeight(int heightDp) {
        this.defaultHeight = dp(heightDp);
        requestLayout();
    }

    protected int dp(float value) {
        // applyDimension multiplies by the screen density, and the cast drops the fraction. For
        // example, 45dp at density 1.5 gives 67.5, then 67.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both wrap_content (AT_MOST) and UNSPECIFIED specs are replaced, so only an exact layout
        // size overrides the default.
        if (defaultWidth > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(defaultWidth, MeasureSpec.EXACTLY);
        }
        if (defaultHeight > 0 && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(defaultHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** 圆的半径 */
    protected float getRadius() {
        // For example, a 100×80 view with 10px padding on every side gives min(80, 60) / 2 = 30.
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getRadius();
        // When padding leaves no room, the image is drawn unclipped instead of with an empty or
        // negative circle.
        if (radius <= 0) {
            super.onDraw(canvas);
            return;
        }
        clipPath.reset();
        // The circle is centered on the whole view, not on the padded area, so uneven padding
        // moves the circle off the content center.
        clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
