// Stand-in for MPAndroidChart (com.github.mikephil.charting.utils.ViewPortHandler), which no registry here serves: the area of the chart that holds the lines.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {
    private final RectF contentRect = new RectF();

    public RectF getContentRect() {
        return contentRect;
    }

    public void setContentRect(float left, float top, float right, float bottom) {
        contentRect.set(left, top, right, bottom);
    }
}
