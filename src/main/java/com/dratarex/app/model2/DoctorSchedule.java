/*
 * Describes one schedule entry: ids, a date string, a MoonTypeCode and its name, dept and doctor
 * fields, several float fees, RmngNum and an Ext string, all stored exactly as given. ScheduleType
 * is meant to hold DOCTOR_SCHEDULE or DEPT_SCHEDULE, and BEFORNOON, AFTERNOON and NIGHT are
 * offered as further constants, but no setter checks any value against them. strCaptionName and
 * the isCaption and isReplace flags sit beside the data fields and start as null and false.
 * toString prints most of the fields on one line.
 */
package com.dratarex.app.model2;

import com.dratarex.app.model.BaseEntity;

public class DoctorSchedule extends BaseEntity {

    /**
     * Values for ScheduleType; setScheduleType accepts other ints as well, and a new instance
     * reads 0, which matches neither constant.
     */
    public static final int DOCTOR_SCHEDULE = 1;
    public static final int DEPT_SCHEDULE = 2;

    /**
     * BEFORNOON, AFTERNOON and NIGHT are 1, 2 and 3; no method in this class reads them, and no
     * field is checked against them.
     */
    public static final int BEFORNOON = 1;
    public static final int AFTERNOON = 2;
    public static final int NIGHT = 3;

    private String PointId;
    private String Date;
    /**
     * MoonTypeCode and MoonTypeName are stored separately; setting the code does not fill in the
     * name.
     */
    private int MoonTypeCode;
    private String MoonTypeName;
    private String DeptCode;
    private String DeptName;
    private String DoctCode;
    private String DoctName;
    private String DoctPhoto;
    private String DoctClinicTypeName;
    private String SpecialDiseasesName;
    /**
     * TotFee is stored as given: nothing here adds DiagnoseFee, RegFee, InspectFee and SpclFee
     * into it, so it can differ from their sum.
     */
    private float TotFee;
    private float DiagnoseFee;
    private float RegFee;
    private float InspectFee;
    private float SpclFee;
    private String RegLevelCode;
    private String RegLevelName;
    private int ObjType;
    /**
     * RmngNum reads 0 until set and is never changed or bounded here; getRmngNum returns whatever
     * was last set, negatives included.
     */
    private int RmngNum;
    private String Ext;

    private int ScheduleType;//1-DOCTOR_SCHEDULE、2-DEPT_SCHEDULE

    /**
     * The two booleans are set to false explicitly, which matches Java's default, so a new
     * instance is neither a caption nor a replacement until the setters say so.
     */
    private String strCaptionName;
    private boolean isCaption = false;
    private boolean isReplace = false;

    public String getPointId() {
        return PointId;
    }

    public String getDate() {
        return Date;
    }

    public int getMoonTypeCode() {
        return MoonTypeCode;
    }

    public String getMoonTypeName() {
        return MoonTypeName;
    }

    public String getDeptCode() {
        return DeptCode;
    }

    public String getDeptName() {
        return DeptName;
    }

    public String getDoctCode() {
        return DoctCode;
    }

    public String getDoctName() {
        return DoctName;
    }

    public String getDoctPhoto() {
        return DoctPhoto;
    }

    public float getTotFee() {
        return TotFee;
    }

    public float getDiagnoseFee() {
        return DiagnoseFee;
    }

    public float getRegFee() {
        return RegFee;
    }

    public String getDoctClinicTypeName() {
        return DoctClinicTypeName;
    }

    public String getSpecialDiseasesName() {
        return SpecialDiseasesName;
    }

    public float getInspectFee() {
        return InspectFee;
    }

    public float getSpclFee() {
        return SpclFee;
    }

    public String getRegLevelCode() {
        return RegLevelCode;
    }

    public String getRegLevelName() {
        return RegLevelName;
    }

    public int getObjType() {
        return ObjType;
    }

    public int getRmngNum() {
        return RmngNum;
    }

    public String getExt() {
        return Ext;
    }

    public void setPointId(String pointId) {
        PointId = pointId;
    }

    public void setDate(String date) {
        Date = date;
    }

    public void setMoonTypeCode(int moonTypeCode) {
        MoonTypeCode = moonTypeCode;
    }

    public void setMoonTypeName(String moonTypeName) {
        MoonTypeName = moonTypeName;
    }

    public void setDeptCode(String deptCode) {
        DeptCode = deptCode;
    }

    public void setDeptName(String deptName) {
        DeptName = deptName;
    }

    public void setDoctCode(String doctCode) {
        DoctCode = doctCode;
    }

    public void setDoctName(String doctName) {
        DoctName = doctName;
    }

    public void setDoctPhoto(String doctPhoto) {
        DoctPhoto = doctPhoto;
    }

    public void setTotFee(float totFee) {
        TotFee = totFee;
    }

    public void setDiagnoseFee(float diagnoseFee) {
        DiagnoseFee = diagnoseFee;
    }

    public void setRegFee(float regFee) {
        RegFee = regFee;
    }

    public void setDoctClinicTypeName(String doctClinicTypeName) {
        DoctClinicTypeName = doctClinicTypeName;
    }

    public void setSpecialDiseasesName(String specialDiseasesName) {
        SpecialDiseasesName = specialDiseasesName;
    }

    public void setInspectFee(float inspectFee) {
        InspectFee = inspectFee;
    }

    public void setSpclFee(float spclFee) {
        SpclFee = spclFee;
    }

    public void setRegLevelCode(String regLevelCode) {
        RegLevelCode = regLevelCode;
    }

    public void setRegLevelName(String regLevelName) {
        RegLevelName = regLevelName;
    }

    public void setObjType(int objType) {
        ObjType = objType;
    }

    public void setRmngNum(int rmngNum) {
        RmngNum = rmngNum;
    }

    public void setExt(String ext) {
        Ext = ext;
    }

    public boolean isReplace() {
        return isReplace;
    }

    public void setIsReplace(boolean replace) {
        isReplace = replace;
    }

    public boolean isCaption() {
        return isCaption;
    }

    public void setCaption(boolean caption) {
        isCaption = caption;
    }

    public String getStrCaptionName() {
        return strCaptionName;
    }

    public void setStrCaptionName(String strCaptionName) {
        this.strCaptionName = strCaptionName;
    }

    public int getScheduleType() {
        return ScheduleType;
    }

    public void setScheduleType(int scheduleType) {
        ScheduleType = scheduleType;
    }

    /**
     * Builds one line labelled DoctSchedule, putting String fields in single quotes; a null String
     * prints as the text null, so a new instance starts with DoctSchedule{PointId='null',
     * Date='null', MoonTypeCode=0. DoctPhoto, DoctClinicTypeName, SpecialDiseasesName,
     * ScheduleType, strCaptionName and isCaption are left out, so two objects that differ only in
     * those fields print the same.
     */
    @Override
    public String toString() {
        return "DoctSchedule{" +
                "PointId='" + PointId + '\'' +
                ", Date='" + Date + '\'' +
                ", MoonTypeCode=" + MoonTypeCode +
                ", MoonTypeName='" + MoonTypeName + '\'' +
                ", DeptCode='" + DeptCode + '\'' +
                ", DeptName='" + DeptName + '\'' +
                ", DoctCode='" + DoctCode + '\'' +
                ", DoctName='" + DoctName + '\'' +
                ", TotFee=" + TotFee +
                ", DiagnoseFee=" + DiagnoseFee +
                ", RegFee=" + RegFee +
                ", InspectFee=" + InspectFee +
                ", SpclFee=" + SpclFee +
                ", RegLevelCode='" + RegLevelCode + '\'' +
                ", RegLevelName='" + RegLevelName + '\'' +
                ", ObjType=" + ObjType +
                ", RmngNum=" + RmngNum +
                ", Ext='" + Ext + '\'' +
                ", isReplace=" + isReplace +
                '}';
    }
}
