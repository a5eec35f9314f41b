/*
 * Draws a dark mask over the whole view with a circular hole and a white ring around the hole, so
 * the content underneath shows only inside the circle. getClipRect works out the circle's bounding
 * square from the current size on every call. onDraw uses that same square, so the circle on
 * screen and the rect given to callers always match.
 */
package com.dratarex.components.circlecropper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 圆形裁剪框：盖在图片上，圆外变暗、圆周描白边。getClipRect()是圆的外接正方形（本View坐标），
 * 裁剪页按它从下面同样大小的图片View上截图。圆居中，直径为宽高较小者减去两边各HORIZONTAL_MARGIN_DP。
 */
public class CircleClipView extends View {

    /**
     * The margin is turned into pixels once, in the constructor. Changing this value moves both
     * the drawn circle and the rect from getClipRect.
     */
    private static final int HORIZONTAL_MARGIN_DP = 30;

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path maskPath = new Path();
    private final int margin;

    public CircleClipView(Context context) {
        this(context, null);
    }

    public CircleClipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleClipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The value is converted from dp to px using the display density and then truncated. For
        // example, 30dp at density 2 gives 60px.
        margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, HORIZONTAL_MARGIN_DP,
                getResources().getDisplayMetrics());
        maskPaint.setColor(Color.parseColor("#aa000000"));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        // The stroke is never thinner than 2px, and at density 3 it is 4.5px. The stroke is
        // centred on the circle's edge, so half of it falls inside the clip square.
        borderPaint.setStrokeWidth(Math.max(2, getResources().getDisplayMetrics().density * 1.5f));
    }

    /** 圆的外接正方形；布局前为空矩形 */
    public Rect getClipRect() {
        int width = getWidth();
        int height = getHeight();
        // Math.max stops the diameter from going negative when the view is smaller than the two
        // margins. Example: width 1080, height 1920 and margin 90 give diameter 900, left 90 and
        // top 510. Before layout, both sizes are 0, so the result is an empty rect at 0,0.
        int diameter = Math.max(0, Math.min(width, height) - 2 * margin);
        // Integer division means that when the space left over is odd, the extra pixel goes to the
        // right or bottom side.
        int left = (width - diameter) / 2;
        int top = (height - diameter) / 2;
        return new Rect(left, top, left + diameter, top + diameter);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect rect = getClipRect();
        float radius = rect.width() / 2f;
        maskPath.reset();
        // With EVEN_ODD filling, the area inside both the rect and the circle is left unfilled,
        // which makes the hole. The path is reset and reused on every frame.
        maskPath.setFillType(Path.FillType.EVEN_ODD);
        maskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        maskPath.addCircle(rect.exactCenterX(), rect.exactCenterY(), radius, Path.Direction.CW);
        canvas.drawPath(maskPath, maskPaint);
        // The ring is drawn after the mask so that it sits on top of it.
        canvas.drawCircle(rect.exactCenterX(), rect.exactCenterY(), radius, borderPaint);
    }
}
