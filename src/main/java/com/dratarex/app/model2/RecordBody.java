/*
 * Gathers patient, booking and spec fields into one Serializable object whose getters and setters
 * store values unchanged. The int fields MedType, PatientSex, BookHospId and BookDeptId read 0
 * until set, and every String field reads null.
 */
package com.dratarex.app.model2;

import java.io.Serializable;

public class RecordBody implements Serializable {
    private String MedNo;
    private String PatientName;
    private String PatientTel;
    /**
     * Number is a String, so leading zeros and any non-digit characters are kept exactly as given.
     */
    private String Number;
    private int MedType;
    private int PatientSex;
    private String PatientCondition;
    private String PatientNation;
    private String PatientBirthday;
    /**
     * IdCard is kept as plain text with no format or length check.
     */
    private String IdCard;
    private String PropDiag;
    /**
     * BookTimeType, BookDate and BookTime are three separate strings; nothing here parses them or
     * joins them into one point in time.
     */
    private String BookTimeType;
    private String BookDate;
    private String BookTime;
    /**
     * BookHospId and BookHosp, like BookDeptId and BookDept, are set independently, so changing an
     * id leaves the matching name as it was.
     */
    private int BookHospId;
    private String BookHosp;
    private int BookDeptId;
    private String BookDept;
    /**
     * SpecCode, SpecName and SpecLevel are separate strings with no lookup between them; setting
     * the code does not fill in the other two.
     */
    private String SpecCode;
    private String SpecName;
    private String SpecLevel;
    /**
     * SchemaCode is stored as given, and null until set.
     */
    private String SchemaCode;

    public String getMedNo() {
        return MedNo;
    }

    public String getPatientName() {
        return PatientName;
    }

    public String getPatientTel() {
        return PatientTel;
    }

    public String getNumber() {
        return Number;
    }

    public int getMedType() {
        return MedType;
    }

    public int getPatientSex() {
        return PatientSex;
    }

    public String getPatientCondition() {
        return PatientCondition;
    }

    public String getPatientNation() {
        return PatientNation;
    }

    public String getPatientBirthday() {
        return PatientBirthday;
    }

    public String getIdCard() {
        return IdCard;
    }

    public String getPropDiag() {
        return PropDiag;
    }

    public String getBookTimeType() {
        return BookTimeType;
    }

    public String getBookDate() {
        return BookDate;
    }

    public String getBookTime() {
        return BookTime;
    }

    public int getBookHospId() {
        return BookHospId;
    }

    public String getBookHosp() {
        return BookHosp;
    }

    public int getBookDeptId() {
        return BookDeptId;
    }

    public String getBookDept() {
        return BookDept;
    }

    public String getSpecCode() {
        return SpecCode;
    }

    public String getSpecName() {
        return SpecName;
    }

    public String getSpecLevel() {
        return SpecLevel;
    }

    public String getSchemaCode() {
        return SchemaCode;
    }

    public void setMedNo(String medNo) {
        MedNo = medNo;
    }

    public void setPatientName(String patientName) {
        PatientName = patientName;
    }

    public void setPatientTel(String patientTel) {
        PatientTel = patientTel;
    }

    public void setNumber(String number) {
        Number = number;
    }

    /**
     * Any int is stored. Unlike DoctorProfileUpload, MedType here starts at 0 rather than -1, so
     * an unset value cannot be told from 0.
     */
    public void setMedType(int medType) {
        MedType = medType;
    }

    public void setPatientSex(int patientSex) {
        PatientSex = patientSex;
    }

    public void setPatientCondition(String patientCondition) {
        PatientCondition = patientCondition;
    }

    public void setPatientNation(String patientNation) {
        PatientNation = patientNation;
    }

    public void setPatientBirthday(String patientBirthday) {
        PatientBirthday = patientBirthday;
    }

    public void setIdCard(String idCard) {
        IdCard = idCard;
    }

    public void setPropDiag(String propDiag) {
        PropDiag = propDiag;
    }

    public void setBookTimeType(String bookTimeType) {
        BookTimeType = bookTimeType;
    }

    public void setBookDate(String bookDate) {
        BookDate = bookDate;
    }

    public void setBookTime(String bookTime) {
        BookTime = bookTime;
    }

    public void setBookHospId(int bookHospId) {
        BookHospId = bookHospId;
    }

    public void setBookHosp(String bookHosp) {
        BookHosp = bookHosp;
    }

    public void setBookDeptId(int bookDeptId) {
        BookDeptId = bookDeptId;
    }

    public void setBookDept(String bookDept) {
        BookDept = bookDept;
    }

    public void setSpecCode(String specCode) {
        SpecCode = specCode;
    }

    public void setSpecName(String specName) {
        SpecName = specName;
    }

    public void setSpecLevel(String specLevel) {
        SpecLevel = specLevel;
    }

    public void setSchemaCode(String schemaCode) {
        SchemaCode = schemaCode;
    }
}
