/*
 * Serializable record of one evaluation of a doctor, pairing a business type and id with the
 * evaluator, a star value, text and a date; all values pass through unchanged.
 */
package com.dratarex.app.model;

import java.io.Serializable;

public class DoctorEvaluation implements Serializable{
    /**
     * BusType, BusId and UserId are public, so callers can reach them directly as well as through
     * the accessors, and both paths share one field.
     */
    public int BusType;
    public  String BusId;
    public int UserId;

    private String DiagnoseName;
    private int DoctId;
    private String EvalContent;
    /**
     * EvalDate is stored as text and is not parsed here.
     */
    private String EvalDate;
    private int EvalDoctId;
    /**
     * EvalStar is a plain int with no range check, so any bounds must be kept by callers.
     */
    private int EvalStar;

    public String getBusId() {
        return BusId;
    }

    public int getBusType() {
        return BusType;
    }

    public String getDiagnoseName() {
        return DiagnoseName;
    }

    public int getDoctId() {
        return DoctId;
    }

    public String getEvalContent() {
        return EvalContent;
    }

    public String getEvalDate() {
        return EvalDate;
    }

    public int getEvalDoctId() {
        return EvalDoctId;
    }

    public int getEvalStar() {
        return EvalStar;
    }

    public int getUserId() {
        return UserId;
    }

    public void setBusId(String value) {
        this.BusId = value;
    }

    public void setBusType(int value) {
        this.BusType = value;
    }

    public void setDiagnoseName(String value) {
        this.DiagnoseName = value;
    }

    public void setDoctId(int value) {
        this.DoctId = value;
    }

    public void setEvalContent(String value) {
        this.EvalContent = value;
    }

    public void setEvalDate(String value) {
        this.EvalDate = value;
    }

    public void setEvalDoctId(int value) {
        this.EvalDoctId = value;
    }

    public void setEvalStar(int value) {
        this.EvalStar = value;
    }

    public void setUserId(int value) {
        this.UserId = value;
    }
}
