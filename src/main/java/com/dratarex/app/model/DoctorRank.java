/*
 * Pairs a rank name with an integer id; it implements Serializable directly instead of extending
 * BaseEntity.
 */
package com.dratarex.app.model;

import java.io.Serializable;

/**
 * 医生职称
 */
public class DoctorRank implements Serializable {
    private String doctRank;
    private int id;

    public String getDoctRank() {
        return doctRank;
    }

    public int getId() {
        return id;
    }

    public void setDoctRank(String doctRank) {
        this.doctRank = doctRank;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String toString() {
        // The printed label is DoctRank, not the class name.
        return "DoctRank{" +
                "doctRank='" + doctRank + '\'' +
                ", id=" + id +
                '}';
    }
}
