/*
 * Pairs an hour with a startPosition; both are ints that read 0 until set and are stored without
 * any range check.
 */
package com.dratarex.app.model2;

import java.io.Serializable;

public class HourSlot implements Serializable{

    private int hour;
    private int startPosition; //起始索引


    public int getHour() {
        return hour;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }
}
