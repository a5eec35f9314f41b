/*
 * Holds one test or examination report: patient and sample details as strings, a list of result
 * items, and a list of image strings. Fields are filled and read only through paired setters and
 * getters that store and return values as given. toString renders the identifying fields plus the
 * item list.
 */
package com.dratarex.app.model.record;

import com.dratarex.app.model.BaseEntity;

import java.util.List;

/**
 * 调查检测记录
 */
public class SurveyReport extends BaseEntity {
    /**
     *   项目编号
     */
    private String ItemNo;

    /**
     * Patient details such as Sex and Age are kept as strings here, unlike the int MemSex in
     * CaseSeeRecord, so no numeric range applies to them.
     */
    private String PatName;

    private String CardNo;

    private String ClinicNo;

    private String RegDate;

    private String Sex;

    private String DeptName;

    private String BedNo;

    private String Age;

    private String Mark;

    private String ItemName;

    private String SampleNo;

    private String SampleType;

    private String DeviceNo;

    private String Doct;

    /**
     * Date and the field below named List reuse the names of common types; a field name and a type
     * name are resolved separately, so java.util.List still works as a type in the declarations.
     */
    private String Date;

    /**
     * The item type comes from another package and is written with its full name because it is not
     * imported; the list stays null until setList is called.
     */
    private List<com.dratarex.app.modules.patient.emr.SurveyReportItem> List;

    private String Describe;

    private String OperDate;

    private String Diagnose;

    private String Advice;

    /**
     * Image entries are plain strings; getImgList returns null when unset, with no empty-list
     * default.
     */
    private List<String> ImgList;


    public String getAdvice() {
        return Advice;
    }

    public String getAge() {
        return Age;
    }

    public String getBedNo() {
        return BedNo;
    }

    public String getCardNo() {
        return CardNo;
    }

    public String getClinicNo() {
        return ClinicNo;
    }

    public String getDate() {
        return Date;
    }

    public String getDeptName() {
        return DeptName;
    }

    public String getDescribe() {
        return Describe;
    }

    public String getDeviceNo() {
        return DeviceNo;
    }

    public String getDiagnose() {
        return Diagnose;
    }

    public String getDoct() {
        return Doct;
    }

    public List<String> getImgList() {
        return ImgList;
    }

    public String getItemName() {
        return ItemName;
    }

    public String getItemNo() {
        return ItemNo;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this report.
     */
    public List<com.dratarex.app.modules.patient.emr.SurveyReportItem> getList() {
        return List;
    }

    public String getMark() {
        return Mark;
    }

    public String getOperDate() {
        return OperDate;
    }

    public String getPatName() {
        return PatName;
    }

    public String getRegDate() {
        return RegDate;
    }

    public String getSampleNo() {
        return SampleNo;
    }

    public String getSampleType() {
        return SampleType;
    }

    public String getSex() {
        return Sex;
    }

    public void setAdvice(String advice) {
        Advice = advice;
    }

    public void setAge(String age) {
        Age = age;
    }

    public void setBedNo(String bedNo) {
        BedNo = bedNo;
    }

    public void setCardNo(String cardNo) {
        CardNo = cardNo;
    }

    public void setClinicNo(String clinicNo) {
        ClinicNo = clinicNo;
    }

    public void setDate(String date) {
        Date = date;
    }

    public void setDeptName(String deptName) {
        DeptName = deptName;
    }

    public void setDescribe(String describe) {
        Describe = describe;
    }

    public void setDeviceNo(String deviceNo) {
        DeviceNo = deviceNo;
    }

    public void setDiagnose(String diagnose) {
        Diagnose = diagnose;
    }

    public void setDoct(String doct) {
        Doct = doct;
    }

    public void setImgList(List<String> imgList) {
        ImgList = imgList;
    }

    public void setItemName(String itemName) {
        ItemName = itemName;
    }

    public void setItemNo(String itemNo) {
        ItemNo = itemNo;
    }

    /**
     * Keeps the caller's list reference rather than a copy.
     */
    public void setList(List<com.dratarex.app.modules.patient.emr.SurveyReportItem> list) {
        List = list;
    }

    public void setMark(String mark) {
        Mark = mark;
    }

    public void setOperDate(String operDate) {
        OperDate = operDate;
    }

    public void setPatName(String patName) {
        PatName = patName;
    }

    public void setRegDate(String regDate) {
        RegDate = regDate;
    }

    public void setSampleNo(String sampleNo) {
        SampleNo = sampleNo;
    }

    public void setSampleType(String sampleType) {
        SampleType = sampleType;
    }

    public void setSex(String sex) {
        Sex = sex;
    }

    /**
     * Describe, OperDate, Diagnose, Advice and ImgList are left out of the output; List prints
     * through the list's own toString, which shows each item's toString in brackets, or null when
     * unset.
     */
    @Override
    public String toString() {
        return "SurveyReport{" +
                "ItemNo='" + ItemNo + '\'' +
                ", PatName='" + PatName + '\'' +
                ", CardNo='" + CardNo + '\'' +
                ", ClinicNo='" + ClinicNo + '\'' +
                ", RegDate='" + RegDate + '\'' +
                ", Sex='" + Sex + '\'' +
                ", DeptName='" + DeptName + '\'' +
                ", BedNo='" + BedNo + '\'' +
                ", Age='" + Age + '\'' +
                ", Mark='" + Mark + '\'' +
                ", ItemName='" + ItemName + '\'' +
                ", SampleNo='" + SampleNo + '\'' +
                ", SampleType='" + SampleType + '\'' +
                ", DeviceNo='" + DeviceNo + '\'' +
                ", Doct='" + Doct + '\'' +
                ", Date='" + Date + '\'' +
                ", List=" + List +
                '}';
    }
}
