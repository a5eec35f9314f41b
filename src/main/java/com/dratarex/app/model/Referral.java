/*
 * Referral describes one referral between a Req side and a Res side. Each side is given as
 * hospital, department and doctor ids with matching names. The record also carries the diagnosis
 * name, requested item, request content and type, authorization value, appointment date,
 * processing result, inpatient number and admission date. Every value is held as given through
 * plain accessors: ids and codes are primitive ints that read 0 when unset, and names, dates and
 * texts are strings that read null. toString prints all twenty-three own fields.
 */
package com.dratarex.app.model;

public class Referral extends BaseEntity {
    private String IcdName; //诊断疾病名称
    /**
     * ReqId is its own field, separate from the id inherited from BaseEntity; the two are set
     * independently.
     */
    private int ReqId;
    /**
     * MedId and MedName are set independently, so nothing keeps the name matching the id. The same
     * holds for each hospital, department and doctor id and name pair below.
     */
    private int MedId;   //申请诊疗项目
    private String MedName; //申请诊疗项目名称
    /**
     * The Req and Res groups each hold three id and name pairs in the same order: hospital,
     * department, doctor. Nothing here requires the two sides to differ or checks that a
     * department or doctor belongs to its hospital.
     */
    private int ReqHospId;
    private String ReqHospName;
    private int ReqDeptId;
    private String ReqDeptName;
    private int ReqDoctId;
    private String ReqDoctName;
    private int ResHospId;
    private String ResHospName;
    private int ResDeptId;
    private String ResDeptName;
    private int ResDoctId;
    private String ResDoctName;
    private String ReqContent;
    /**
     * ReqAuthorize, ProcessState and ReqType are int codes stored as given. None is interpreted in
     * this class, and an unset one reads 0, so a real code of 0 cannot be told from a missing
     * value.
     */
    private int ReqAuthorize;
    /**
     * ResDate and InDate are dates kept as raw strings; they are not parsed or compared here.
     */
    private String ResDate;  //预约就诊日期
    private int ProcessState; //处理结果
    private int ReqType;
    /**
     * The field is spelled InpatientNo here, with accessors getInpatientNo and setInpatientNo,
     * while InpatientRecord2 uses InPatientNo. Code that copies values between the two must map
     * the names by hand.
     */
    private String InpatientNo;  //住院号
    private String InDate;  //入院日期

    public String getIcdName() {
        return IcdName;
    }

    public String getInDate() {
        return InDate;
    }

    public String getInpatientNo() {
        return InpatientNo;
    }

    public int getMedId() {
        return MedId;
    }

    public String getMedName() {
        return MedName;
    }

    public int getProcessState() {
        return ProcessState;
    }

    public int getReqAuthorize() {
        return ReqAuthorize;
    }

    public String getReqContent() {
        return ReqContent;
    }

    public int getReqDeptId() {
        return ReqDeptId;
    }

    public String getReqDeptName() {
        return ReqDeptName;
    }

    public int getReqDoctId() {
        return ReqDoctId;
    }

    public String getReqDoctName() {
        return ReqDoctName;
    }

    public int getReqHospId() {
        return ReqHospId;
    }

    public String getReqHospName() {
        return ReqHospName;
    }

    public int getReqId() {
        return ReqId;
    }

    public int getReqType() {
        return ReqType;
    }

    public String getResDate() {
        return ResDate;
    }

    public int getResDeptId() {
        return ResDeptId;
    }

    public String getResDeptName() {
        return ResDeptName;
    }

    public int getResDoctId() {
        return ResDoctId;
    }

    public String getResDoctName() {
        return ResDoctName;
    }

    public int getResHospId() {
        return ResHospId;
    }

    public String getResHospName() {
        return ResHospName;
    }

    public void setIcdName(String icdName) {
        IcdName = icdName;
    }

    public void setInDate(String inDate) {
        InDate = inDate;
    }

    public void setInpatientNo(String inpatientNo) {
        InpatientNo = inpatientNo;
    }

    public void setMedId(int medId) {
        MedId = medId;
    }

    public void setMedName(String medName) {
        MedName = medName;
    }

    public void setProcessState(int processState) {
        ProcessState = processState;
    }

    public void setReqAuthorize(int reqAuthorize) {
        ReqAuthorize = reqAuthorize;
    }

    public void setReqContent(String reqContent) {
        ReqContent = reqContent;
    }

    public void setReqDeptId(int reqDeptId) {
        ReqDeptId = reqDeptId;
    }

    public void setReqDeptName(String reqDeptName) {
        ReqDeptName = reqDeptName;
    }

    public void setReqDoctId(int reqDoctId) {
        ReqDoctId = reqDoctId;
    }

    public void setReqDoctName(String reqDoctName) {
        ReqDoctName = reqDoctName;
    }

    public void setReqHospId(int reqHospId) {
        ReqHospId = reqHospId;
    }

    public void setReqHospName(String reqHospName) {
        ReqHospName = reqHospName;
    }

    public void setReqId(int reqId) {
        ReqId = reqId;
    }

    public void setReqType(int reqType) {
        ReqType = reqType;
    }

    public void setResDate(String resDate) {
        ResDate = resDate;
    }

    public void setResDeptId(int resDeptId) {
        ResDeptId = resDeptId;
    }

    public void setResDeptName(String resDeptName) {
        ResDeptName = resDeptName;
    }

    public void setResDoctId(int resDoctId) {
        ResDoctId = resDoctId;
    }

    public void setResDoctName(String resDoctName) {
        ResDoctName = resDoctName;
    }

    public void setResHospId(int resHospId) {
        ResHospId = resHospId;
    }

    public void setResHospName(String resHospName) {
        ResHospName = resHospName;
    }

    @Override
    public String toString() {
        // Builds the text by concatenation under the label ZhuanZhen. String fields are wrapped in
        // single quotes and print as 'null' when unset, while int fields print bare, so an unset
        // id shows as ReqId=0. The inherited id and group fields are not included.
        return "ZhuanZhen{" +
                "IcdName='" + IcdName + '\'' +
                ", ReqId=" + ReqId +
                ", MedId=" + MedId +
                ", MedName='" + MedName + '\'' +
                ", ReqHospId=" + ReqHospId +
                ", ReqHospName='" + ReqHospName + '\'' +
                ", ReqDeptId=" + ReqDeptId +
                ", ReqDeptName='" + ReqDeptName + '\'' +
                ", ReqDoctId=" + ReqDoctId +
                ", ReqDoctName='" + ReqDoctName + '\'' +
                ", ResHospId=" + ResHospId +
                ", ResHospName='" + ResHospName + '\'' +
                ", ResDeptId=" + ResDeptId +
                ", ResDeptName='" + ResDeptName + '\'' +
                ", ResDoctId=" + ResDoctId +
                ", ResDoctName='" + ResDoctName + '\'' +
                ", ReqContent='" + ReqContent + '\'' +
                ", ReqAuthorize=" + ReqAuthorize +
                ", ResDate='" + ResDate + '\'' +
                ", ProcessState=" + ProcessState +
                ", ReqType=" + ReqType +
                ", InpatientNo='" + InpatientNo + '\'' +
                ", InDate='" + InDate + '\'' +
                '}';
    }
}
