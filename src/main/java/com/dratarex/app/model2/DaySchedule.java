/*
 * Holds a DateTime alongside separate date and weekDay strings, each filled by its own setter, so
 * nothing here keeps the two strings matched to the DateTime.
 */
package com.dratarex.app.model2;

import com.dratarex.components.util.DateTime;

import java.io.Serializable;

public class DaySchedule implements Serializable {

    private DateTime dateTime;
    private String date;
    private String weekDay;

    public String getDate() {
        return date;
    }

    public DateTime getDateTime() {
        return dateTime;
    }

    public String getWeekDay() {
        return weekDay;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDateTime(DateTime dateTime) {
        this.dateTime = dateTime;
    }

    public void setWeekDay(String weekDay) {
        this.weekDay = weekDay;
    }

}
