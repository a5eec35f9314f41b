/*
 * Draws the image clipped to the largest circle that fits centered in the view. CENTER_CROP makes
 * the picture fill that circle.
 */
package com.dratarex.call.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The other side's photo on the call screens, drawn as a circle.
 */
public class AgoraImageView extends ImageView {
    private final Path clip = new Path();

    public AgoraImageView(Context context) {
        this(context, null);
    }

    public AgoraImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AgoraImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius comes from the shorter side and ignores padding. For example, 120×80 gives
        // 40, so the circle touches the top and bottom edges.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        clip.reset();
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        // Restoring to the saved count removes the clip, so later drawing on the same canvas is
        // not cut to the circle.
        canvas.restoreToCount(save);
    }
}
