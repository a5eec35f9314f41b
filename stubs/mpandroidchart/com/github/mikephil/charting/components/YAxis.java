// Stand-in for MPAndroidChart (com.github.mikephil.charting.components.YAxis), which no registry here serves.
package com.github.mikephil.charting.components;

/**
 * e(boolean) draws a line at the value 0 when 0 lies within the axis.
 */
public class YAxis extends AxisBase {
    private boolean drawZeroLine = false;

    public void e(boolean drawZeroLine) {
        this.drawZeroLine = drawZeroLine;
    }

    public boolean isDrawZeroLineEnabled() {
        return drawZeroLine;
    }
}
