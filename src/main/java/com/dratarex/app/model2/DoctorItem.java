/*
 * Holds an int DoctId with DoctName and DoctRank strings, each with a plain getter and setter.
 */
package com.dratarex.app.model2;

import java.io.Serializable;

/**
 * Description :医生信息类
 */
public class DoctorItem implements Serializable {
    /**
     * DoctId reads 0 until set, and the name and rank read null; rank is free text, so any string
     * is accepted.
     */
    private int DoctId;
    private String DoctName;
    private String DoctRank;

    public int getDoctId() {
        return this.DoctId;
    }

    public String getDoctName() {
        return this.DoctName;
    }

    public String getDoctRank() {
        return this.DoctRank;
    }

    public void setDoctId(int doctId) {
        this.DoctId = doctId;
    }

    public void setDoctName(String doctName) {
        this.DoctName = doctName;
    }

    public void setDoctRank(String doctRank) {
        this.DoctRank = doctRank;
    }
}
