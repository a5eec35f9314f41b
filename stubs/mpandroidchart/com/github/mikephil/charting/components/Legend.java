// Stand-in for MPAndroidChart (com.github.mikephil.charting.components.Legend), which no registry here serves: the chart's legend (each line's colour and label).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
