// Stand-in for MPAndroidChart (com.github.mikephil.charting.charts.LineChart), which no registry here serves: a plain view that keeps the data it is given and draws its lines, points, values and axis labels with the given formatters.
package com.github.mikephil.charting.charts;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * The app's obfuscated calls: u() clears the data (the no-data text shows again),
 * a(duration, easing) animates the lines in from left to right. Touch, drag and zoom settings are
 * kept only: this chart does not react to gestures.
 */
public class LineChart extends View {
    private Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();

    private LineData data;
    private String noDataText = "No chart data available.";
    private int noDataTextColor = Color.rgb(247, 189, 51);
    private boolean drawGridBackground = true;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom = false;
    /** Share of the points drawn, 0..1; below 1 while the lines animate in. */
    private float phaseX = 1f;
    private ValueAnimator animator;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(dp(10));
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setNoDataText(String text) {
        this.noDataText = text;
    }

    public String getNoDataText() {
        return noDataText;
    }

    public void setNoDataTextColor(int color) {
        this.noDataTextColor = color;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    public void setData(LineData data) {
        this.data = data;
        if (data != null) {
            data.b();
        }
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    /** Clears the data; the no-data text shows again. */
    public void u() {
        if (animator != null) {
            animator.cancel();
        }
        phaseX = 1f;
        data = null;
        invalidate();
    }

    /** Draws the lines in from left to right over durationMillis, along the easing curve. */
    public void a(int durationMillis, final Easing.EasingOption easing) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(new TimeInterpolator() {
            @Override
            public float getInterpolation(float input) {
                return Easing.ease(easing, input);
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseX = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        phaseX = 0f;
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getEntryCount() == 0) {
            textPaint.setColor(noDataTextColor);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTypeface(null);
            if (noDataText != null) {
                canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            }
            return;
        }

        float yMin = data.getYMin();
        float yMax = data.getYMax();
        float span = yMax - yMin;
        if (span == 0f) {
            span = Math.abs(yMax) > 0 ? Math.abs(yMax) : 1f;
        }
        yMin -= span * 0.1f;
        yMax += span * 0.1f;
        float xMin = data.getXMin();
        float xMax = data.getXMax();

        textPaint.setTypeface(null);
        textPaint.setTextSize(dp(10));
        float textHeight = textPaint.getFontSpacing();
        int yCount = Math.max(axisLeft.getLabelCount(), 2);
        float leftOffset = dp(10);
        if (axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled()) {
            float widest = 0;
            for (int i = 0; i < yCount; i++) {
                float value = yMin + (yMax - yMin) * i / (yCount - 1);
                widest = Math.max(widest, textPaint.measureText(axisLeft.getFormattedLabel(value)));
            }
            leftOffset += widest + dp(4);
        }
        boolean xBottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float top = dp(10) + textHeight + (xAxis.isEnabled() && !xBottom ? textHeight : 0);
        float bottom = getHeight() - dp(10) - (xAxis.isEnabled() && xBottom ? textHeight : 0)
                - (legend.isEnabled() ? textHeight : 0);
        RectF content = new RectF(leftOffset, top, getWidth() - dp(10), bottom);
        viewPortHandler.setContentRect(content.left, content.top, content.right, content.bottom);
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }

        if (drawGridBackground) {
            fillPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, fillPaint);
        }

        drawYAxis(canvas, content, yMin, yMax, yCount);
        drawXAxis(canvas, content, xMin, xMax, textHeight);

        List<LineDataSet> sets = data.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            drawSet(canvas, content, sets.get(s), s, xMin, xMax, yMin, yMax);
        }

        if (legend.isEnabled()) {
            float x = content.left;
            float y = getHeight() - dp(6);
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setColor(legend.getTextColor());
            for (LineDataSet set : sets) {
                fillPaint.setColor(set.getColor());
                canvas.drawRect(x, y - dp(8), x + dp(8), y, fillPaint);
                x += dp(12);
                String label = set.getLabel() != null ? set.getLabel() : "";
                canvas.drawText(label, x, y, textPaint);
                x += textPaint.measureText(label) + dp(12);
            }
        }
        if (description != null && description.isEnabled() && description.getText() != null) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            textPaint.setColor(description.getTextColor());
            canvas.drawText(description.getText(), getWidth() - dp(6), getHeight() - dp(6), textPaint);
        }
    }

    private void drawYAxis(Canvas canvas, RectF content, float yMin, float yMax, int count) {
        if (!axisLeft.isEnabled()) {
            return;
        }
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setColor(axisLeft.getTextColor());
        for (int i = 0; i < count; i++) {
            float value = yMin + (yMax - yMin) * i / (count - 1);
            float y = yPixel(content, value, yMin, yMax);
            if (axisLeft.isDrawGridLinesEnabled()) {
                linePaint.setColor(axisLeft.getGridColor());
                linePaint.setStrokeWidth(dp(axisLeft.getGridLineWidth()));
                canvas.drawLine(content.left, y, content.right, y, linePaint);
            }
            if (axisLeft.isDrawLabelsEnabled()) {
                canvas.drawText(axisLeft.getFormattedLabel(value), content.left - dp(4), y + textPaint.getTextSize() / 3f, textPaint);
            }
        }
        linePaint.setColor(axisLeft.getAxisLineColor());
        linePaint.setStrokeWidth(dp(axisLeft.getAxisLineWidth()));
        if (axisLeft.isDrawZeroLineEnabled() && yMin < 0 && yMax > 0) {
            float y = yPixel(content, 0f, yMin, yMax);
            canvas.drawLine(content.left, y, content.right, y, linePaint);
        }
        if (axisLeft.isDrawAxisLineEnabled()) {
            canvas.drawLine(content.left, content.top, content.left, content.bottom, linePaint);
        }
        // Only the right axis line is drawn here; MPAndroidChart, with the right axis enabled,
        // also draws its labels.
        if (axisRight.isEnabled() && axisRight.isDrawAxisLineEnabled()) {
            linePaint.setColor(axisRight.getAxisLineColor());
            linePaint.setStrokeWidth(dp(axisRight.getAxisLineWidth()));
            canvas.drawLine(content.right, content.top, content.right, content.bottom, linePaint);
        }
    }

    private void drawXAxis(Canvas canvas, RectF content, float xMin, float xMax, float textHeight) {
        if (!xAxis.isEnabled()) {
            return;
        }
        boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float axisY = bottom ? content.bottom : content.top;
        int count = Math.max(xAxis.getLabelCount(), 1);
        float step;
        if (xAxis.isForceLabelsEnabled()) {
            step = count > 1 ? (xMax - xMin) / (count - 1) : 0f;
        } else {
            step = Math.max(1f, (float) Math.ceil((xMax - xMin) / count));
            count = (int) ((xMax - xMin) / step) + 1;
        }
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(xAxis.getTextColor());
        for (int i = 0; i < count; i++) {
            float value = xMin + step * i;
            float x = xPixel(content, value, xMin, xMax);
            if (xAxis.isDrawGridLinesEnabled()) {
                linePaint.setColor(xAxis.getGridColor());
                linePaint.setStrokeWidth(dp(xAxis.getGridLineWidth()));
                canvas.drawLine(x, content.top, x, content.bottom, linePaint);
            }
            if (xAxis.isDrawLabelsEnabled()) {
                float y = bottom ? axisY + textHeight : axisY - dp(4);
                canvas.drawText(xAxis.getFormattedLabel(value), x, y, textPaint);
            }
        }
        if (xAxis.isDrawAxisLineEnabled()) {
            linePaint.setColor(xAxis.getAxisLineColor());
            linePaint.setStrokeWidth(dp(xAxis.getAxisLineWidth()));
            canvas.drawLine(content.left, axisY, content.right, axisY, linePaint);
        }
    }

    private void drawSet(Canvas canvas, RectF content, LineDataSet set, int index,
                         float xMin, float xMax, float yMin, float yMax) {
        List<Entry> entries = set.getValues();
        int shown = (int) Math.ceil(entries.size() * phaseX);
        if (shown <= 0) {
            return;
        }
        // Points are joined by straight segments only, with nothing filled; MPAndroidChart can
        // also draw a set as cubic or stepped lines and fill below it.
        path.reset();
        for (int i = 0; i < shown; i++) {
            Entry e = entries.get(i);
            float x = xPixel(content, e.getX(), xMin, xMax);
            float y = yPixel(content, e.getY(), yMin, yMax);
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        linePaint.setColor(set.getColor());
        linePaint.setStrokeWidth(dp(set.getLineWidth()));
        canvas.drawPath(path, linePaint);

        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(set.getValueTextColor());
        textPaint.setTextSize(dp(set.getValueTextSize()));
        textPaint.setTypeface(set.getValueTypeface());
        for (int i = 0; i < shown; i++) {
            Entry e = entries.get(i);
            float x = xPixel(content, e.getX(), xMin, xMax);
            float y = yPixel(content, e.getY(), yMin, yMax);
            // A circle is drawn on every shown point; MPAndroidChart skips them when the set's
            // circles are turned off.
            fillPaint.setColor(set.getCircleColor());
            canvas.drawCircle(x, y, dp(set.getCircleRadius()), fillPaint);
            if (set.isDrawCircleHoleEnabled()) {
                // The hole is always white here; MPAndroidChart fills it with the set's hole
                // colour, which is white by default.
                fillPaint.setColor(Color.WHITE);
                canvas.drawCircle(x, y, dp(set.getCircleRadius()) / 2f, fillPaint);
            }
            if (set.isDrawValuesEnabled()) {
                String text = set.getValueFormatter() != null
                        ? set.getValueFormatter().getFormattedValue(e.getY(), e, index, viewPortHandler)
                        : String.valueOf(e.getY());
                canvas.drawText(text, x, y - dp(set.getCircleRadius()) - dp(4), textPaint);
            }
        }
        textPaint.setTextSize(dp(10));
        textPaint.setTypeface(null);
    }

    private float xPixel(RectF content, float x, float xMin, float xMax) {
        if (xMax == xMin) {
            return content.centerX();
        }
        return content.left + (x - xMin) / (xMax - xMin) * content.width();
    }

    private float yPixel(RectF content, float y, float yMin, float yMax) {
        return content.bottom - (y - yMin) / (yMax - yMin) * content.height();
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }
}
