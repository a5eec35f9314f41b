/*
 * Holds one consult record as plain mutable fields, each read and written through a matching
 * getter and setter with no checks, conversions or links between fields. Int fields start at 0,
 * ConsFee at 0.0 and String fields at null, so a caller cannot tell an unset number from a real 0.
 * Several values appear twice, as an int and as a String (ConsType and ConsTypeName, IllnessState
 * and IllnessStateName, CheckStatus and CheckStat, Sex and Gender). The class never keeps such
 * pairs in step, so whoever fills the object must set both.
 */
package com.dratarex.app.model2;

import com.dratarex.app.model.BaseEntity;

/**
 * Fields are declared with capitalised names, so each setter can assign the bare field name from
 * its lower-case parameter without needing this.
 */
public class ConsultDetail extends BaseEntity {

    private String Diagnosis;
    /**
     * ApplyHospName and ApplyDeptName are declared int, so their setters take and their getters
     * return ints; they are stored apart from ApplyHospId and ApplyDeptId, and nothing here copies
     * one into the other.
     */
    private int ApplyHospName;
    private int ApplyDeptName;
    private String ConsTypeName;
    private String Name;
    /**
     * Sex is an int and Gender a String, each with its own setter, so changing one leaves the
     * other as it was.
     */
    private int Sex;
    private String Tel;
    private String Gender;
    private String InpatientCode;
    /**
     * Old and Birthday are both free text; no age is worked out from the birthday here, so the two
     * can disagree if only one is set.
     */
    private String Old;
    /**
     * ApplyTime, HopeConsTime, SureConsTime and CheckTime are kept as raw strings with no parsing
     * or format check, so comparing or sorting them depends on whatever format the caller put in.
     */
    private String ApplyTime;
    private String ApplyUserName;
    private String Job;
    private String IllnessStateName;
    private int ApplyHospId;
    private int ApplyDeptId;
    /**
     * ConsType and ConsTypeName are set separately; setConsType does not fill in a name.
     */
    private int ConsType;
    /**
     * IllnessState and IllnessStateName follow the same rule as ConsType: the int and the name are
     * independent.
     */
    private int IllnessState;
    private String HopeConsTime;
    private String ApplyRemark;
    private int DesHospId;
    private int DesDeptId;
    private String DesHospName;
    private String DesDeptName;
    private String CureCase;
    private String MedSummary;
    private String PacsInfo;
    private String LisInfo;
    /**
     * OtherCheckInfo is an int while PacsInfo and LisInfo are strings, so it is read and written
     * with getOtherCheckInfo and setOtherCheckInfo as a number.
     */
    private int OtherCheckInfo;
    private String ConsAim;
    /**
     * ConsFee is a double that reads 0.0 until set, the same as a fee explicitly set to zero.
     */
    private double ConsFee;
    /**
     * CheckStat is text and CheckStatus an int; setting one does not change the other.
     */
    private String CheckStat;
    private String SureConsTime;
    private String Birthday;
    private String Idcard;
    private String ApplyUserLevel;
    private int CheckStatus;
    private int CheckUserId;
    private String CheckTime;
    private String CheckAdvice;
    private String DesSpecName;
    private String DesSpecLevel;
    private String ApplyUserTel;
    private int ApplyUserId;
    private int DesSpecId;
    /**
     * IsPay is an int rather than a boolean, so any int value is accepted, not just 0 and 1.
     */
    private int IsPay;
    /**
     * DelFlag and DelUserId read 0 until set; nothing in this class filters or hides a record
     * based on them.
     */
    private int DelFlag;
    private int DelUserId;
    private int RecordId;
    private String ApplyClientType;
    private String CheckUserName;


    public String getDiagnosis() {
        return Diagnosis;
    }

    /**
     * Stores the reference as given; null is accepted and later returned by getDiagnosis.
     */
    public void setDiagnosis(String diagnosis) {
        Diagnosis = diagnosis;
    }

    public int getApplyHospName() {
        return ApplyHospName;
    }

    public void setApplyHospName(int applyHospName) {
        ApplyHospName = applyHospName;
    }

    public int getApplyDeptName() {
        return ApplyDeptName;
    }

    public void setApplyDeptName(int applyDeptName) {
        ApplyDeptName = applyDeptName;
    }

    public String getConsTypeName() {
        return ConsTypeName;
    }

    public void setConsTypeName(String consTypeName) {
        ConsTypeName = consTypeName;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public int getSex() {
        return Sex;
    }

    public void setSex(int sex) {
        Sex = sex;
    }

    public String getTel() {
        return Tel;
    }

    public void setTel(String tel) {
        Tel = tel;
    }

    public String getGender() {
        return Gender;
    }

    public void setGender(String gender) {
        Gender = gender;
    }

    public String getInpatientCode() {
        return InpatientCode;
    }

    public void setInpatientCode(String inpatientCode) {
        InpatientCode = inpatientCode;
    }

    public String getOld() {
        return Old;
    }

    public void setOld(String old) {
        Old = old;
    }

    public String getApplyTime() {
        return ApplyTime;
    }

    public void setApplyTime(String applyTime) {
        ApplyTime = applyTime;
    }

    public String getApplyUserName() {
        return ApplyUserName;
    }

    public void setApplyUserName(String applyUserName) {
        ApplyUserName = applyUserName;
    }

    public String getJob() {
        return Job;
    }

    public void setJob(String job) {
        Job = job;
    }

    public String getIllnessStateName() {
        return IllnessStateName;
    }

    public void setIllnessStateName(String illnessStateName) {
        IllnessStateName = illnessStateName;
    }

    public int getApplyHospId() {
        return ApplyHospId;
    }

    public void setApplyHospId(int applyHospId) {
        ApplyHospId = applyHospId;
    }

    public int getApplyDeptId() {
        return ApplyDeptId;
    }

    public void setApplyDeptId(int applyDeptId) {
        ApplyDeptId = applyDeptId;
    }

    public int getConsType() {
        return ConsType;
    }

    public void setConsType(int consType) {
        ConsType = consType;
    }

    public int getIllnessState() {
        return IllnessState;
    }

    public void setIllnessState(int illnessState) {
        IllnessState = illnessState;
    }

    public String getHopeConsTime() {
        return HopeConsTime;
    }

    public void setHopeConsTime(String hopeConsTime) {
        HopeConsTime = hopeConsTime;
    }

    public String getApplyRemark() {
        return ApplyRemark;
    }

    public void setApplyRemark(String applyRemark) {
        ApplyRemark = applyRemark;
    }

    public int getDesHospId() {
        return DesHospId;
    }

    public void setDesHospId(int desHospId) {
        DesHospId = desHospId;
    }

    public int getDesDeptId() {
        return DesDeptId;
    }

    public void setDesDeptId(int desDeptId) {
        DesDeptId = desDeptId;
    }

    public String getDesHospName() {
        return DesHospName;
    }

    public void setDesHospName(String desHospName) {
        DesHospName = desHospName;
    }

    public String getDesDeptName() {
        return DesDeptName;
    }

    public void setDesDeptName(String desDeptName) {
        DesDeptName = desDeptName;
    }

    public String getCureCase() {
        return CureCase;
    }

    public void setCureCase(String cureCase) {
        CureCase = cureCase;
    }

    public String getMedSummary() {
        return MedSummary;
    }

    public void setMedSummary(String medSummary) {
        MedSummary = medSummary;
    }

    public String getPacsInfo() {
        return PacsInfo;
    }

    public void setPacsInfo(String pacsInfo) {
        PacsInfo = pacsInfo;
    }

    public String getLisInfo() {
        return LisInfo;
    }

    public void setLisInfo(String lisInfo) {
        LisInfo = lisInfo;
    }

    public int getOtherCheckInfo() {
        return OtherCheckInfo;
    }

    public void setOtherCheckInfo(int otherCheckInfo) {
        OtherCheckInfo = otherCheckInfo;
    }

    public String getConsAim() {
        return ConsAim;
    }

    public void setConsAim(String consAim) {
        ConsAim = consAim;
    }

    public double getConsFee() {
        return ConsFee;
    }

    /**
     * No range check: negative or NaN fees are stored unchanged and returned by getConsFee.
     */
    public void setConsFee(double consFee) {
        ConsFee = consFee;
    }

    public String getCheckStat() {
        return CheckStat;
    }

    public void setCheckStat(String checkStat) {
        CheckStat = checkStat;
    }

    public String getSureConsTime() {
        return SureConsTime;
    }

    public void setSureConsTime(String sureConsTime) {
        SureConsTime = sureConsTime;
    }

    public String getBirthday() {
        return Birthday;
    }

    public void setBirthday(String birthday) {
        Birthday = birthday;
    }

    public String getIdcard() {
        return Idcard;
    }

    public void setIdcard(String idcard) {
        Idcard = idcard;
    }

    public String getApplyUserLevel() {
        return ApplyUserLevel;
    }

    public void setApplyUserLevel(String applyUserLevel) {
        ApplyUserLevel = applyUserLevel;
    }

    public int getCheckStatus() {
        return CheckStatus;
    }

    public void setCheckStatus(int checkStatus) {
        CheckStatus = checkStatus;
    }

    public int getCheckUserId() {
        return CheckUserId;
    }

    public void setCheckUserId(int checkUserId) {
        CheckUserId = checkUserId;
    }

    public String getCheckTime() {
        return CheckTime;
    }

    public void setCheckTime(String checkTime) {
        CheckTime = checkTime;
    }

    public String getCheckAdvice() {
        return CheckAdvice;
    }

    public void setCheckAdvice(String checkAdvice) {
        CheckAdvice = checkAdvice;
    }

    public String getDesSpecName() {
        return DesSpecName;
    }

    public void setDesSpecName(String desSpecName) {
        DesSpecName = desSpecName;
    }

    public String getDesSpecLevel() {
        return DesSpecLevel;
    }

    public void setDesSpecLevel(String desSpecLevel) {
        DesSpecLevel = desSpecLevel;
    }

    public String getApplyUserTel() {
        return ApplyUserTel;
    }

    public void setApplyUserTel(String applyUserTel) {
        ApplyUserTel = applyUserTel;
    }

    public int getApplyUserId() {
        return ApplyUserId;
    }

    public void setApplyUserId(int applyUserId) {
        ApplyUserId = applyUserId;
    }

    public int getDesSpecId() {
        return DesSpecId;
    }

    public void setDesSpecId(int desSpecId) {
        DesSpecId = desSpecId;
    }

    public int getIsPay() {
        return IsPay;
    }

    /**
     * Any int is stored unchanged, for example 2 or -1.
     */
    public void setIsPay(int isPay) {
        IsPay = isPay;
    }

    public int getDelFlag() {
        return DelFlag;
    }

    public void setDelFlag(int delFlag) {
        DelFlag = delFlag;
    }

    public int getDelUserId() {
        return DelUserId;
    }

    public void setDelUserId(int delUserId) {
        DelUserId = delUserId;
    }

    public int getRecordId() {
        return RecordId;
    }

    public void setRecordId(int recordId) {
        RecordId = recordId;
    }

    public String getApplyClientType() {
        return ApplyClientType;
    }

    public void setApplyClientType(String applyClientType) {
        ApplyClientType = applyClientType;
    }

    public String getCheckUserName() {
        return CheckUserName;
    }

    /**
     * CheckUserName is independent of CheckUserId; setting the id does not look up or change the
     * name.
     */
    public void setCheckUserName(String checkUserName) {
        CheckUserName = checkUserName;
    }
}
