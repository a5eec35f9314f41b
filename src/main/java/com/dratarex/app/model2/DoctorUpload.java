/*
 * Collects a large set of values in one serializable object. These include identity fields such as
 * Name, Birthday, Idcard, Sex, Job and Tel, free-text fields such as Diagnosis, MedSummary,
 * LisInfo, PacsInfo and CureCase, and the target ids DesHospId, DesDeptId and DesSpecId together
 * with two time strings. Every field has one plain getter and setter, and none of them validates
 * or converts its value.
 */
package com.dratarex.app.model2;

import java.io.Serializable;

public class DoctorUpload implements Serializable {
    /**
     * All String fields start null and all int fields except Sex start 0.
     */
    private String ApplyRemark;
    /**
     * Birthday, HopeConsTime and SureConsTime are plain strings; no date format is checked here,
     * and nothing checks the order of the two times.
     */
    private String Birthday;
    private String ConsAim;
    /**
     * ConsType and IllnessState are bare int codes, and this class enforces no range for them.
     */
    private int ConsType;
    private String CureCase;
    /**
     * The three Des ids are independent ints, so nothing here ties DesDeptId or DesSpecId to
     * DesHospId, and each reads 0 when never set.
     */
    private int DesDeptId;
    private int DesHospId;
    private int DesSpecId;
    private String Diagnosis;
    private String DoctCode;
    private String HopeConsTime;
    /**
     * Idcard and Tel are stored as given, with no length or digit check.
     */
    private String Idcard;
    private int IllnessState;
    private String InpatientCode;
    private String Job;
    private String LisInfo;
    private String MedSummary;
    private String Name;
    private String OtherCheckInfo;
    private String PacsInfo;
    /**
     * Sex starts at -1 rather than Java's default 0, so a reader can tell a value never set
     * through setSex from an explicit 0; calling setSex(-1) makes the two cases look the same.
     */
    private int Sex = -1;
    private String SureConsTime;
    private String Tel;

    public String getApplyRemark() {
        return this.ApplyRemark;
    }

    public String getBirthday() {
        return this.Birthday;
    }

    public String getConsAim() {
        return this.ConsAim;
    }

    public int getConsType() {
        return this.ConsType;
    }

    public String getCureCase() {
        return this.CureCase;
    }

    public int getDesDeptId() {
        return this.DesDeptId;
    }

    public int getDesHospId() {
        return this.DesHospId;
    }

    public int getDesSpecId() {
        return this.DesSpecId;
    }

    public String getDiagnosis() {
        return this.Diagnosis;
    }

    public String getDoctCode() {
        return this.DoctCode;
    }

    public String getHopeConsTime() {
        return this.HopeConsTime;
    }

    public String getIdcard() {
        return this.Idcard;
    }

    public int getIllnessState() {
        return this.IllnessState;
    }

    public String getInpatientCode() {
        return this.InpatientCode;
    }

    public String getJob() {
        return this.Job;
    }

    public String getLisInfo() {
        return this.LisInfo;
    }

    public String getMedSummary() {
        return this.MedSummary;
    }

    public String getName() {
        return this.Name;
    }

    public String getOtherCheckInfo() {
        return this.OtherCheckInfo;
    }

    public String getPacsInfo() {
        return this.PacsInfo;
    }

    /**
     * Returns -1 when setSex was never called.
     */
    public int getSex() {
        return this.Sex;
    }

    public String getSureConsTime() {
        return this.SureConsTime;
    }

    public String getTel() {
        return this.Tel;
    }

    public void setApplyRemark(String applyRemark) {
        this.ApplyRemark = applyRemark;
    }

    public void setBirthday(String birthday) {
        this.Birthday = birthday;
    }

    public void setConsAim(String consAim) {
        this.ConsAim = consAim;
    }

    public void setConsType(int consType) {
        this.ConsType = consType;
    }

    public void setCureCase(String cureCase) {
        this.CureCase = cureCase;
    }

    public void setDesDeptId(int desDeptId) {
        this.DesDeptId = desDeptId;
    }

    public void setDesHospId(int desHospId) {
        this.DesHospId = desHospId;
    }

    public void setDesSpecId(int desSpecId) {
        this.DesSpecId = desSpecId;
    }

    public void setDiagnosis(String diagnosis) {
        this.Diagnosis = diagnosis;
    }

    public void setDoctCode(String doctCode) {
        this.DoctCode = doctCode;
    }

    public void setHopeConsTime(String hopeConsTime) {
        this.HopeConsTime = hopeConsTime;
    }

    public void setIdcard(String idcard) {
        this.Idcard = idcard;
    }

    public void setIllnessState(int illnessState) {
        this.IllnessState = illnessState;
    }

    public void setInpatientCode(String inpatientCode) {
        this.InpatientCode = inpatientCode;
    }

    public void setJob(String job) {
        this.Job = job;
    }

    public void setLisInfo(String lisInfo) {
        this.LisInfo = lisInfo;
    }

    public void setMedSummary(String medSummary) {
        this.MedSummary = medSummary;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public void setOtherCheckInfo(String otherCheckInfo) {
        this.OtherCheckInfo = otherCheckInfo;
    }

    public void setPacsInfo(String pacsInfo) {
        this.PacsInfo = pacsInfo;
    }

    public void setSex(int sex) {
        this.Sex = sex;
    }

    public void setSureConsTime(String sureConsTime) {
        this.SureConsTime = sureConsTime;
    }

    public void setTel(String tel) {
        this.Tel = tel;
    }
}
