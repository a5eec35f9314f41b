/*
 * Holds one visit entry as plain mutable state: each private field is read and written only
 * through its paired getter and setter, with no checks or conversion in between, and toString
 * renders most fields as text. Dates are kept as the raw strings supplied, so their format is
 * whatever the caller sets.
 */
package com.dratarex.app.model.record;

import com.dratarex.app.model.BaseEntity;

/**
 * 就诊记录
 */
public class CaseSeeRecord extends BaseEntity {

    private String Appeal;

    /**
     * The int identifiers default to 0 until set, so a 0 here cannot be told apart from a value
     * that was never assigned.
     */
    private int SeeId;

    private int MemId;

    private int HospId;

    private String HospCode;

    private String HospName;

    private String MemName;

    /**
     * Stored as an int code; the class gives no mapping of its values.
     */
    private int MemSex;

    private String PatientNo;

    private String SquenceNo;

    /**
     * InDate, OutDate and SeeDate are unparsed strings, so ordering or comparing them depends on
     * the format the caller supplies.
     */
    private String InDate;

    private String OutDate;

    /**
     * Plain int with no range check; the setter accepts any value, including negative ones.
     */
    private int SeeType;

    private int DeptId;
    /**
     * 科室名称
     */
    private String DeptName;

    private int DoctId;
    /**
     * 医生名字
     */
    private String DoctMainName;

    private String MedIcdName;

    private String MedOutCheck;

    private String MedOutAdvice;

    private String SeeDate;

    private String CheckDesc;

    private String DrugDesc;
    /**
     * 来源
     */
    private int SourceType;

    /**
     * Getters return the stored value directly; String fields stay null until their setter runs.
     */
    public String getAppeal() {
        return Appeal;
    }

    public String getCheckDesc() {
        return CheckDesc;
    }

    public int getDeptId() {
        return DeptId;
    }

    public String getDeptName() {
        return DeptName;
    }

    public int getDoctId() {
        return DoctId;
    }

    public String getDoctMainName() {
        return DoctMainName;
    }

    public String getDrugDesc() {
        return DrugDesc;
    }

    public String getHospCode() {
        return HospCode;
    }

    public int getHospId() {
        return HospId;
    }

    public String getHospName() {
        return HospName;
    }

    public String getInDate() {
        return InDate;
    }

    public String getMedIcdName() {
        return MedIcdName;
    }

    public String getMedOutAdvice() {
        return MedOutAdvice;
    }

    public String getMedOutCheck() {
        return MedOutCheck;
    }

    public int getMemId() {
        return MemId;
    }

    public String getMemName() {
        return MemName;
    }

    public int getMemSex() {
        return MemSex;
    }

    public String getOutDate() {
        return OutDate;
    }

    public String getPatientNo() {
        return PatientNo;
    }

    public String getSeeDate() {
        return SeeDate;
    }

    public int getSeeId() {
        return SeeId;
    }

    public int getSeeType() {
        return SeeType;
    }

    public int getSourceType() {
        return SourceType;
    }

    public String getSquenceNo() {
        return SquenceNo;
    }

    /**
     * Setters assign without validation, so null or empty strings are stored as given and replace
     * any earlier value.
     */
    public void setAppeal(String appeal) {
        Appeal = appeal;
    }

    public void setCheckDesc(String checkDesc) {
        CheckDesc = checkDesc;
    }

    public void setDeptId(int deptId) {
        DeptId = deptId;
    }

    public void setDeptName(String deptName) {
        DeptName = deptName;
    }

    public void setDoctId(int doctId) {
        DoctId = doctId;
    }

    public void setDoctMainName(String doctMainName) {
        DoctMainName = doctMainName;
    }

    public void setDrugDesc(String drugDesc) {
        DrugDesc = drugDesc;
    }

    public void setHospCode(String hospCode) {
        HospCode = hospCode;
    }

    public void setHospId(int hospId) {
        HospId = hospId;
    }

    public void setHospName(String hospName) {
        HospName = hospName;
    }

    public void setInDate(String inDate) {
        InDate = inDate;
    }

    public void setMedIcdName(String medIcdName) {
        MedIcdName = medIcdName;
    }

    public void setMedOutAdvice(String medOutAdvice) {
        MedOutAdvice = medOutAdvice;
    }

    public void setMedOutCheck(String medOutCheck) {
        MedOutCheck = medOutCheck;
    }

    public void setMemId(int memId) {
        MemId = memId;
    }

    public void setMemName(String memName) {
        MemName = memName;
    }

    public void setMemSex(int memSex) {
        MemSex = memSex;
    }

    public void setOutDate(String outDate) {
        OutDate = outDate;
    }

    public void setPatientNo(String patientNo) {
        PatientNo = patientNo;
    }

    public void setSeeDate(String seeDate) {
        SeeDate = seeDate;
    }

    /**
     * Nothing ties SeeId to MemId or HospId; each is set and read on its own.
     */
    public void setSeeId(int seeId) {
        SeeId = seeId;
    }

    public void setSeeType(int seeType) {
        SeeType = seeType;
    }

    public void setSourceType(int sourceType) {
        SourceType = sourceType;
    }

    public void setSquenceNo(String squenceNo) {
        SquenceNo = squenceNo;
    }

    /**
     * Joins fields in declaration order and quotes string values; DeptId, DoctId and MemSex are
     * not printed, so two records that differ only in those print the same text.
     */
    @Override
    public String toString() {
        // A null string appears as null inside the quotes, so an unset HospName prints
        // HospName='null'.
        return "CaseSeeRecord{" +
                "Appeal='" + Appeal + '\'' +
                ", SeeId=" + SeeId +
                ", MemId=" + MemId +
                ", HospId=" + HospId +
                ", HospCode='" + HospCode + '\'' +
                ", HospName='" + HospName + '\'' +
                ", MemName='" + MemName + '\'' +
                ", PatientNo='" + PatientNo + '\'' +
                ", SquenceNo='" + SquenceNo + '\'' +
                ", InDate='" + InDate + '\'' +
                ", OutDate='" + OutDate + '\'' +
                ", SeeType=" + SeeType +
                ", DeptName='" + DeptName + '\'' +
                ", DoctMainName='" + DoctMainName + '\'' +
                ", MedIcdName='" + MedIcdName + '\'' +
                ", MedOutCheck='" + MedOutCheck + '\'' +
                ", MedOutAdvice='" + MedOutAdvice + '\'' +
                ", SeeDate='" + SeeDate + '\'' +
                ", CheckDesc='" + CheckDesc + '\'' +
                ", DrugDesc='" + DrugDesc + '\'' +
                ", SourceType=" + SourceType +
                '}';
    }
}
