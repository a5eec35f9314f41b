/*
 * Holds referral data as a plain bean extending BaseEntity. Unlike the bean classes, it carries no
 * xUtils Table or Column annotations, so nothing here ties it to a table. Ids, flags and type
 * codes are ints; names, times and other text are Strings. Each field has a matching getter and
 * setter, with no checks.
 */
package com.dratarex.app.model2;

import com.dratarex.app.model.BaseEntity;

/**
 * 转诊记录实体
 */

public class ReferralRecord extends BaseEntity {
    /**
     * Times are plain strings; no format is checked here.
     */
    private String ApplyTime;
    private int ApplyUserId;
    private String ApplyUserName;
    private String Birthday;
    private String CheckAdvice;
    private String CheckTime;
    private int CheckUserId;
    private String CheckUserName;
    /**
     * Like every int field here, DelFlag reads 0 until it is set.
     */
    private int DelFlag;
    private int DelUserId;
    /**
     * The Des and Src groups each pair an int id with a name string; nothing keeps an id and its
     * name in step.
     */
    private int DesDeptId;
    private String DesDeptName;
    private int DesHospId;
    private String DesHospName;
    /**
     * Gender is a String and Sex is an int, each set on its own, so they can disagree.
     */
    private String Gender;
    private String Idcard;
    private String InfoNote;
    private String InpatientCode;
    /**
     * MedType and RefType hold codes whose meanings this class does not define.
     */
    private int MedType;
    private String Name;
    private String Nation;
    /**
     * Old is kept as a String, not a number.
     */
    private String Old;
    private int RecordId;
    private int RefType;
    private int Sex;
    private int SrcDeptId;
    private String SrcDeptName;
    private int SrcHospId;
    private String SrcHospName;
    private String Tel;
    /**
     * CheckStatus is an int and CheckStat is a String; each has its own setter and neither updates
     * the other.
     */
    private int CheckStatus;
    /**
     * 审核状态
     */
    private String CheckStat;

    public String getApplyTime() {
        return ApplyTime;
    }

    /**
     * The parameter has the same name as the field, so this. is needed; without it, the parameter
     * would be assigned to itself.
     */
    public void setApplyTime(String ApplyTime) {
        this.ApplyTime = ApplyTime;
    }

    public int getApplyUserId() {
        return ApplyUserId;
    }

    public void setApplyUserId(int ApplyUserId) {
        this.ApplyUserId = ApplyUserId;
    }

    public String getApplyUserName() {
        return ApplyUserName;
    }

    public void setApplyUserName(String ApplyUserName) {
        this.ApplyUserName = ApplyUserName;
    }

    public String getBirthday() {
        return Birthday;
    }

    public void setBirthday(String Birthday) {
        this.Birthday = Birthday;
    }

    public String getCheckAdvice() {
        return CheckAdvice;
    }

    public void setCheckAdvice(String CheckAdvice) {
        this.CheckAdvice = CheckAdvice;
    }

    public String getCheckTime() {
        return CheckTime;
    }

    public void setCheckTime(String CheckTime) {
        this.CheckTime = CheckTime;
    }

    public int getCheckUserId() {
        return CheckUserId;
    }

    public void setCheckUserId(int CheckUserId) {
        this.CheckUserId = CheckUserId;
    }

    public String getCheckUserName() {
        return CheckUserName;
    }

    public void setCheckUserName(String CheckUserName) {
        this.CheckUserName = CheckUserName;
    }

    public int getDelFlag() {
        return DelFlag;
    }

    public void setDelFlag(int DelFlag) {
        this.DelFlag = DelFlag;
    }

    public int getDelUserId() {
        return DelUserId;
    }

    public void setDelUserId(int DelUserId) {
        this.DelUserId = DelUserId;
    }

    public int getDesDeptId() {
        return DesDeptId;
    }

    public void setDesDeptId(int DesDeptId) {
        this.DesDeptId = DesDeptId;
    }

    public String getDesDeptName() {
        return DesDeptName;
    }

    public void setDesDeptName(String DesDeptName) {
        this.DesDeptName = DesDeptName;
    }

    public int getDesHospId() {
        return DesHospId;
    }

    public void setDesHospId(int DesHospId) {
        this.DesHospId = DesHospId;
    }

    public String getDesHospName() {
        return DesHospName;
    }

    public void setDesHospName(String DesHospName) {
        this.DesHospName = DesHospName;
    }

    public String getGender() {
        return Gender;
    }

    public void setGender(String Gender) {
        this.Gender = Gender;
    }

    public String getIdcard() {
        return Idcard;
    }

    public void setIdcard(String Idcard) {
        this.Idcard = Idcard;
    }

    public String getInfoNote() {
        return InfoNote;
    }

    public void setInfoNote(String InfoNote) {
        this.InfoNote = InfoNote;
    }

    public String getInpatientCode() {
        return InpatientCode;
    }

    public void setInpatientCode(String InpatientCode) {
        this.InpatientCode = InpatientCode;
    }

    public int getMedType() {
        return MedType;
    }

    public void setMedType(int MedType) {
        this.MedType = MedType;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getNation() {
        return Nation;
    }

    public void setNation(String Nation) {
        this.Nation = Nation;
    }

    public String getOld() {
        return Old;
    }

    public void setOld(String Old) {
        this.Old = Old;
    }

    public int getRecordId() {
        return RecordId;
    }

    public void setRecordId(int RecordId) {
        this.RecordId = RecordId;
    }

    public int getRefType() {
        return RefType;
    }

    public void setRefType(int RefType) {
        this.RefType = RefType;
    }

    public int getSex() {
        return Sex;
    }

    public void setSex(int Sex) {
        this.Sex = Sex;
    }

    public int getSrcDeptId() {
        return SrcDeptId;
    }

    public void setSrcDeptId(int SrcDeptId) {
        this.SrcDeptId = SrcDeptId;
    }

    public String getSrcDeptName() {
        return SrcDeptName;
    }

    public void setSrcDeptName(String SrcDeptName) {
        this.SrcDeptName = SrcDeptName;
    }

    public int getSrcHospId() {
        return SrcHospId;
    }

    public void setSrcHospId(int SrcHospId) {
        this.SrcHospId = SrcHospId;
    }

    public String getSrcHospName() {
        return SrcHospName;
    }

    public void setSrcHospName(String SrcHospName) {
        this.SrcHospName = SrcHospName;
    }

    public String getTel() {
        return Tel;
    }

    public void setTel(String Tel) {
        this.Tel = Tel;
    }

    public int getCheckStatus() {
        return CheckStatus;
    }

    /**
     * The parameter name differs from the field's in case, so the bare name CheckStatus here
     * refers to the field.
     */
    public void setCheckStatus(int checkStatus) {
        CheckStatus = checkStatus;
    }

    public String getCheckStat() {
        return CheckStat;
    }

    /**
     * Same as above: checkStat is the parameter, CheckStat the field.
     */
    public void setCheckStat(String checkStat) {
        CheckStat = checkStat;
    }
}
