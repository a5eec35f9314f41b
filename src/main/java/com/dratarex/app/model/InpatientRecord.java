/*
 * Record of one inpatient stay and the patient tied to it, extending BaseEntity: card and
 * inpatient codes, department, diagnosis, discharge data, contact fields and user details, plus a
 * selection flag. Most fields only pass values through accessors. One static field is shared by
 * all instances, and FollowupGroup creates empty lists typed for these records, one per date
 * group.
 */
package com.dratarex.app.model;

import com.dratarex.components.util.DateTime;

public class InpatientRecord extends BaseEntity {
    private String CardNo;
    private int DeptId;
    private String DeptName;
    /**
     * HasMedPlan and HasMedTel are Strings rather than booleans, so what counts as yes depends on
     * the values callers store; no check happens here.
     */
    private String HasMedPlan;
    private String HasMedTel;
    /**
     * InHospCount is text as well, so this class never sums it or compares it as a number.
     */
    private String InHospCount;
    private int InfoId;
    private String InhCode;
    private String InhSeqCode;
    /**
     * IsBind is read through isBind and written through setIsBind, so the two accessor names do
     * not match.
     */
    private boolean IsBind;
    private String MedDiagnose;
    private String MedIcdName;
    private int MedId;
    private String MedName;
    private String MedOutAdvice;
    private String MedOutCheck;
    /**
     * MedOutdate and the other Med date and text fields stay unparsed strings.
     */
    private String MedOutdate;
    private String MedTel;
    private String MedVisit;
    /**
     * MemId and UserId are separate ints; the class does not link them.
     */
    private int MemId;

    /**
     * HeadUrl and WeChatSign are kept as given, with no format check.
     */
    private String HeadUrl;
    private String WeChatSign;

    private int UserId;

    private String UserName;

    private String TelStatus;

    private boolean visitSelected;//回访设计的选择

    /**
     * currentDateTime is static and public, so one value is shared by every record and any code
     * can replace it; nothing in this class assigns or reads it.
     */
    public static DateTime currentDateTime;

    public String getCardNo() {
        return CardNo;
    }

    public int getDeptId() {
        return DeptId;
    }

    public String getDeptName() {
        return DeptName;
    }

    public String getHasMedPlan() {
        return HasMedPlan;
    }

    public String getHasMedTel() {
        return HasMedTel;
    }

    public String getHeadUrl() {
        return HeadUrl;
    }

    public String getInHospCount() {
        return InHospCount;
    }

    public int getInfoId() {
        return InfoId;
    }

    public String getInhCode() {
        return InhCode;
    }

    public String getInhSeqCode() {
        return InhSeqCode;
    }

    public String getMedDiagnose() {
        return MedDiagnose;
    }

    public String getMedIcdName() {
        return MedIcdName;
    }

    public int getMedId() {
        return MedId;
    }

    public String getMedName() {
        return MedName;
    }

    public String getMedOutAdvice() {
        return MedOutAdvice;
    }

    public String getMedOutCheck() {
        return MedOutCheck;
    }

    public String getMedOutdate() {
        return MedOutdate;
    }

    public String getMedTel() {
        return MedTel;
    }

    public String getMedVisit() {
        return MedVisit;
    }

    public int getMemId() {
        return MemId;
    }

    public String getTelStatus() {
        return TelStatus;
    }

    public int getUserId() {
        return UserId;
    }

    public String getUserName() {
        return UserName;
    }

    public String getWeChatSign() {
        return WeChatSign;
    }

    public boolean isBind() {
        return IsBind;
    }

    public boolean isVisitSelected() {
        return visitSelected;
    }

    public void setCardNo(String value) {
        this.CardNo = value;
    }

    public void setDeptId(int value) {
        this.DeptId = value;
    }

    public void setDeptName(String value) {
        this.DeptName = value;
    }

    public void setHasMedPlan(String value) {
        this.HasMedPlan = value;
    }

    public void setHasMedTel(String value) {
        this.HasMedTel = value;
    }

    public void setHeadUrl(String value) {
        this.HeadUrl = value;
    }

    public void setInHospCount(String value) {
        this.InHospCount = value;
    }

    public void setInfoId(int value) {
        this.InfoId = value;
    }

    public void setInhCode(String value) {
        this.InhCode = value;
    }

    public void setInhSeqCode(String value) {
        this.InhSeqCode = value;
    }

    public void setIsBind(boolean value) {
        this.IsBind = value;
    }

    public void setMedDiagnose(String value) {
        this.MedDiagnose = value;
    }

    public void setMedIcdName(String value) {
        this.MedIcdName = value;
    }

    public void setMedId(int value) {
        this.MedId = value;
    }

    public void setMedName(String value) {
        this.MedName = value;
    }

    public void setMedOutAdvice(String value) {
        this.MedOutAdvice = value;
    }

    public void setMedOutCheck(String value) {
        this.MedOutCheck = value;
    }

    public void setMedOutdate(String value) {
        this.MedOutdate = value;
    }

    public void setMedTel(String value) {
        this.MedTel = value;
    }

    public void setMedVisit(String value) {
        this.MedVisit = value;
    }

    public void setMemId(int value) {
        this.MemId = value;
    }

    public void setTelStatus(String value) {
        this.TelStatus = value;
    }

    public void setUserId(int value) {
        this.UserId = value;
    }

    public void setUserName(String value) {
        this.UserName = value;
    }

    /**
     * setVisitSelected only sets the selection flag and changes no other field.
     */
    public void setVisitSelected(boolean visitSelected) {
        this.visitSelected = visitSelected;
    }

    public void setWeChatSign(String value) {
        this.WeChatSign = value;
    }
}
