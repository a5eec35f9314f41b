/*
 * Shows an image scaled to fit inside a square of at most MAX_SIDE_DP dp per side, keeping its
 * aspect ratio, and draws it clipped to a rounded rectangle. The constructor converts both dp
 * constants to pixels and configures the ImageView bounds and scale type once. onDraw rebuilds the
 * clip path from the current size on every draw.
 */
package com.dratarex.components.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * 聊天消息里的图片：按图片比例显示，不超过MAX_SIDE_DP见方，四角圆角
 */
public class ChatImageView extends ImageView {

    private static final int MAX_SIDE_DP = 140;
    private static final int CORNER_DP = 6;

    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    private final float corner;

    public ChatImageView(Context context) {
        this(context, null);
    }

    public ChatImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // adjustViewBounds together with the two max sizes lets the view shrink to the image's
        // ratio; for example, a 2:1 image ends up MAX_SIDE_DP wide and half that tall.
        int maxSide = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MAX_SIDE_DP,
                getResources().getDisplayMetrics());
        corner = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CORNER_DP, getResources().getDisplayMetrics());
        setAdjustViewBounds(true);
        setMaxWidth(maxSide);
        setMaxHeight(maxSide);
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(rect, corner, corner, Path.Direction.CW);
        // The save/restore pair limits the rounded clip to the ImageView's own drawing, so
        // whatever the canvas owner draws afterwards is not clipped.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
