// Stand-in for MPAndroidChart (com.github.mikephil.charting.components.Description), which no registry here serves: the chart's description text, off in the app.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    private final String text = "Description Label";

    public String getText() {
        return text;
    }
}
