/*
 * Record of an SMS send to a patient: hospital and patient IDs, a String send state, and two int
 * codes for type and visit type, all stored without checks.
 */
package com.dratarex.app.model;

import java.io.Serializable;

public class SmsSendRecord  implements Serializable{
    private   int  hospId;
    private   int  patientId ;
    /**
     * The send state is a String, so comparisons must use equals, and an unset state stays null.
     */
    private   String  smsSendState;
    private   int  type;
    private   int  visitType;
    public int getHospId() {
        return hospId;
    }
    public int getPatientId() {
        return patientId;
    }
    public String getSmsSendState() {
        return smsSendState;
    }
    public int getType() {
        return type;
    }
    public int getVisitType() {
        return visitType;
    }
    public void setHospId(int hospId) {
        this.hospId = hospId;
    }
    public void setPatientId(int patientId) {
        this.patientId = patientId;
    }
    public void setSmsSendState(String smsSendState) {
        this.smsSendState = smsSendState;
    }
    public void setType(int type) {
        this.type = type;
    }
    public void setVisitType(int visitType) {
        this.visitType = visitType;
    }



}
