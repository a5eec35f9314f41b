// Stand-in for MPAndroidChart (com.github.mikephil.charting.components.AxisBase), which no registry here serves: an axis's looks and its label formatter, set through the obfuscated names the app calls.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * a(boolean) grid lines, b(boolean) axis line, d(boolean) labels, a(int) grid colour, e(int) axis
 * line colour, a(float) grid line width (dp), e(float) axis line width (dp), a(int, boolean)
 * label count (forced: exactly that many, evenly from the first to the last value).
 */
public abstract class AxisBase extends ComponentBase {
    protected boolean drawGridLines = true;
    protected boolean drawAxisLine = true;
    protected boolean drawLabels = true;
    protected int gridColor = Color.GRAY;
    protected int axisLineColor = Color.GRAY;
    protected float gridLineWidth = 1f;
    protected float axisLineWidth = 1f;
    protected int labelCount = 6;
    protected boolean forceLabels = false;
    protected IAxisValueFormatter valueFormatter;

    public void a(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    public void b(boolean drawAxisLine) {
        this.drawAxisLine = drawAxisLine;
    }

    public void d(boolean drawLabels) {
        this.drawLabels = drawLabels;
    }

    public void a(int color) {
        this.gridColor = color;
    }

    public void e(int color) {
        this.axisLineColor = color;
    }

    public void a(float width) {
        this.gridLineWidth = width;
    }

    public void e(float width) {
        this.axisLineWidth = width;
    }

    public void a(int count, boolean force) {
        this.labelCount = count;
        this.forceLabels = force;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    public IAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public int getGridColor() {
        return gridColor;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public float getGridLineWidth() {
        return gridLineWidth;
    }

    public float getAxisLineWidth() {
        return axisLineWidth;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public boolean isForceLabelsEnabled() {
        return forceLabels;
    }

    /** The label of value: the formatter's text, or the number itself without one. */
    public String getFormattedLabel(float value) {
        if (valueFormatter != null) {
            return valueFormatter.getFormattedValue(value, this);
        }
        return value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
    }
}
