/*
 * StatPoint is one statistic value: a key, a year and month, a float value and a sortDate string.
 * It implements Serializable directly, without BaseEntity's id or group fields.
 */
package com.dratarex.app.model;

import java.io.Serializable;

public class StatPoint implements Serializable {
    private String key;
    private int year;
    private int month;
    /**
     * value is a float, so it carries only about seven significant digits.
     */
    private float value;
    /**
     * sortDate is set apart from year and month; nothing here derives it from them or keeps them
     * in step.
     */
    private String sortDate;

    public String getKey() {
        return key;
    }

    public int getMonth() {
        return month;
    }

    public String getSortDate() {
        return sortDate;
    }

    public float getValue() {
        return value;
    }

    public int getYear() {
        return year;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setSortDate(String sortDate) {
        this.sortDate = sortDate;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
