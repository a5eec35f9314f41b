// Stand-in for MPAndroidChart (com.github.mikephil.charting.data.LineDataSet), which no registry here serves: one line's points and looks, set through the obfuscated names the app calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * a(int) line colour, a(boolean) draw the values, a(float) value text size (dp), b(boolean) draw
 * a hole in the circles, c(int) circle colour, c(float) circle radius (dp), d(int) value text
 * colour, d(float) line width (dp), h(int) highlight colour.
 */
public class LineDataSet {
    private final List<Entry> values;
    private final String label;

    int color = Color.rgb(140, 234, 255);
    boolean drawValues = true;
    float valueTextSize = 9f;
    boolean drawCircleHole = true;
    int circleColor = Color.rgb(140, 234, 255);
    float circleRadius = 4f;
    int valueTextColor = Color.BLACK;
    float lineWidth = 1f;
    int highlightColor = Color.rgb(255, 187, 115);
    Typeface valueTypeface;
    IValueFormatter valueFormatter;

    public LineDataSet(List<Entry> values, String label) {
        this.values = values != null ? values : new ArrayList<Entry>();
        this.label = label;
    }

    public List<Entry> getValues() {
        return values;
    }

    public String getLabel() {
        return label;
    }

    public void a(int color) {
        this.color = color;
    }

    public void a(boolean drawValues) {
        this.drawValues = drawValues;
    }

    public void a(float size) {
        this.valueTextSize = size;
    }

    public void b(boolean drawCircleHole) {
        this.drawCircleHole = drawCircleHole;
    }

    public void c(int color) {
        this.circleColor = color;
    }

    public void c(float radius) {
        this.circleRadius = radius;
    }

    public void d(int color) {
        this.valueTextColor = color;
    }

    public void d(float width) {
        this.lineWidth = width;
    }

    public void h(int color) {
        this.highlightColor = color;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    public IValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public int getColor() {
        return color;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public boolean isDrawCircleHoleEnabled() {
        return drawCircleHole;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public float getCircleRadius() {
        return circleRadius;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public Typeface getValueTypeface() {
        return valueTypeface;
    }
}
