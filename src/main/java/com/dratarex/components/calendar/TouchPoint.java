/*
 * Holds the pixel position of a tap passed to cell click listeners.
 */
package com.dratarex.components.calendar;

public class TouchPoint{
    public TouchPoint(int x, int y) {

        touchX = x;
        touchY = y;
    }

    private int touchX;
    private int touchY;

}
