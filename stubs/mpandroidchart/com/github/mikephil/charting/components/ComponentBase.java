// Stand-in for MPAndroidChart (com.github.mikephil.charting.components.ComponentBase), which no registry here serves: what every chart part has.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * c(boolean) shows or hides the part, d(int) sets its text colour.
 */
public abstract class ComponentBase {
    protected boolean enabled = true;
    protected int textColor = Color.BLACK;

    public void c(boolean enabled) {
        this.enabled = enabled;
    }

    public void d(int color) {
        this.textColor = color;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getTextColor() {
        return textColor;
    }
}
