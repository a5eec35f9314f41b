/*
 * Holds one blood-pressure reading for a member, with systolic and diastolic values plus the
 * member's id and name, each set and read through plain accessors.
 */
package com.dratarex.model;

import java.io.Serializable;

/**
 * 血压记录实体类
 */
public class BloodPressureRecord implements Serializable {
    /** 收缩压 */
    private int systolic;
    /** 舒张压 */
    private int diastolic;
    /** 成员ID */
    private int memId;
    /** 成员名称 */
    private String memName;

    public int getDiastolic() {
        return diastolic;
    }

    public int getMemId() {
        return memId;
    }

    public String getMemName() {
        return memName;
    }

    /**
     * Returns the systolic value as stored; nothing checks that it exceeds the diastolic value or
     * lies in any range.
     */
    public int getSystolic() {
        return systolic;
    }

    public void setDiastolic(int diastolic) {
        this.diastolic = diastolic;
    }

    public void setMemId(int memId) {
        this.memId = memId;
    }

    public void setMemName(String memName) {
        this.memName = memName;
    }

    public void setSystolic(int systolic) {
        this.systolic = systolic;
    }
}
