/*
 * Serializable record tying a patient to a follow-up plan: patient id, type, name and phone, plan
 * id, name and type, a med id, the doctor code and the hospital id. It also carries MedIds and
 * PatientIds as single strings next to the single int ids.
 */
package com.dratarex.app.model;

import java.io.Serializable;

/**
 * 患者随访计划
 */
public class MedPlanPatient implements Serializable {
    private int PatientId;
    /**
     * MedIds and PatientIds are one String each and are never split here, so any list format is
     * set by whoever fills them; they are separate from the int MedId and PatientId.
     */
    private String MedIds;
    private String PatientIds;
    private String DoctCode;
    private int HospId;
    /**
     * PatientType and PlanType are bare ints; the class defines no constants or checks for them.
     */
    private int PatientType;
    private String PatientTel;
    private String PatientName;
    private String PlanName;
    private int MedId;
    private int PlanType;
    private int PlanId;

    public String getDoctCode() {
        return DoctCode;
    }

    public int getHospId() {
        return HospId;
    }

    public int getMedId() {
        return MedId;
    }

    public String getMedIds() {
        return MedIds;
    }

    public int getPatientId() {
        return PatientId;
    }

    public String getPatientIds() {
        return PatientIds;
    }

    public String getPatientName() {
        return PatientName;
    }

    public String getPatientTel() {
        return PatientTel;
    }

    public int getPatientType() {
        return PatientType;
    }

    public int getPlanId() {
        return PlanId;
    }

    public String getPlanName() {
        return PlanName;
    }

    public int getPlanType() {
        return PlanType;
    }

    public void setDoctCode(String value) {
        this.DoctCode = value;
    }

    public void setHospId(int value) {
        this.HospId = value;
    }

    public void setMedId(int value) {
        this.MedId = value;
    }

    public void setMedIds(String value) {
        this.MedIds = value;
    }

    public void setPatientId(int value) {
        this.PatientId = value;
    }

    public void setPatientIds(String value) {
        this.PatientIds = value;
    }

    public void setPatientName(String value) {
        this.PatientName = value;
    }

    public void setPatientTel(String value) {
        this.PatientTel = value;
    }

    public void setPatientType(int value) {
        this.PatientType = value;
    }

    public void setPlanId(int value) {
        this.PlanId = value;
    }

    public void setPlanName(String value) {
        this.PlanName = value;
    }

    public void setPlanType(int value) {
        this.PlanType = value;
    }
}
