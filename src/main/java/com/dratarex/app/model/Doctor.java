/*
 * Holds one doctor's profile: identity, photo, rank, hospital and department, text descriptions,
 * phone, system account, three consultation fees and a department id. Two pairs of accessors alias
 * the same fields, getDoctGoodAt with getDoctorGoodAt and getDoctRank with getDoctorRank. The two
 * getters of a pair always agree, and either setter of a pair overwrites the value the other
 * wrote. toString covers only some of the fields.
 */
package com.dratarex.app.model;

public class Doctor extends BaseEntity {
    private int DoctId;
    /**
     * 姓名
     */
    private String DoctName;
    /**
     * 个人照
     */
    private String DoctPhoto;
    /**
     * 医生职称
     */
    private String DoctRank;
    /**
     * 医生所属医院
     */
    private String HospName;
    /**
     * 医生所属科室
     */
    private String DeptName;
    /**
     * 擅长领域
     */
    private String DoctGoodAt;
    /**
     * 医生简介
     */
    private String DoctIntro;
    /**
     * 备注
     */
    private String DoctDetails;
    /**
     * 医生集团id
     */
    private int HospId;
    /**
     * 系统登陆账号 唯一
     */
    private int SysUserId;
    /**
     * 性别 0：女；1：男；
     */
    private int DoctSex;
    /**
     * 手机号码
     */
    private String DoctTel;
    /**
     * his对接接口
     */
    private String HisCode;
    /**
     * 图文费用
     */
    private double GraphicCost;
    /**
     * 电话咨询费用
     */
    private double TelphoneCost;
    /**
     * 视频费用
     */
    private double VideoCost;
    /**
     * Numeric department id stored beside the DeptName string; the two are set independently, so
     * nothing here keeps them consistent.
     */
    private int DeptId;

    public int getDeptId() {
        return DeptId;
    }

    public String getDeptName() {
        return DeptName;
    }

    public String getDoctDetails() {
        return DoctDetails;
    }

    public String getDoctGoodAt() {
        return DoctGoodAt;
    }

    public int getDoctId() {
        return DoctId;
    }

    public String getDoctIntro() {
        return DoctIntro;
    }

    public String getDoctName() {
        return DoctName;
    }

    public String getDoctPhoto() {
        return DoctPhoto;
    }

    public String getDoctRank() {
        return DoctRank;
    }

    public int getDoctSex() {
        return DoctSex;
    }

    public String getDoctTel() {
        return DoctTel;
    }

    /**
     * Alias of getDoctGoodAt; both read the same field.
     */
    public String getDoctorGoodAt() {
        return DoctGoodAt;
    }

    /**
     * Alias of getDoctRank; both read the same field.
     */
    public String getDoctorRank() {
        return DoctRank;
    }

    /**
     * The fees are doubles, so a value such as 0.1 is stored as a binary approximation; rounding
     * for display belongs where the value is formatted.
     */
    public double getGraphicCost() {
        return GraphicCost;
    }

    public String getHisCode() {
        return HisCode;
    }

    public int getHospId() {
        return HospId;
    }

    public String getHospName() {
        return HospName;
    }

    public int getSysUserId() {
        return SysUserId;
    }

    public double getTelphoneCost() {
        return TelphoneCost;
    }

    public double getVideoCost() {
        return VideoCost;
    }

    public void setDeptId(int deptId) {
        DeptId = deptId;
    }

    public void setDeptName(String deptName) {
        DeptName = deptName;
    }

    public void setDoctDetails(String doctDetails) {
        DoctDetails = doctDetails;
    }

    public void setDoctGoodAt(String doctGoodAt) {
        DoctGoodAt = doctGoodAt;
    }

    public void setDoctId(int doctId) {
        DoctId = doctId;
    }

    public void setDoctIntro(String doctIntro) {
        DoctIntro = doctIntro;
    }

    public void setDoctName(String doctName) {
        DoctName = doctName;
    }

    public void setDoctPhoto(String doctPhoto) {
        DoctPhoto = doctPhoto;
    }

    public void setDoctRank(String doctRank) {
        DoctRank = doctRank;
    }

    public void setDoctSex(int doctSex) {
        DoctSex = doctSex;
    }

    public void setDoctTel(String doctTel) {
        DoctTel = doctTel;
    }

    /**
     * Writes the same field as setDoctGoodAt, so whichever setter runs last wins. For example,
     * setDoctGoodAt(a) followed by setDoctorGoodAt(b) leaves both getters returning b.
     */
    public void setDoctorGoodAt(String doctorGoodAt) {
        DoctGoodAt = doctorGoodAt;
    }

    /**
     * Writes the same field as setDoctRank; the last call of either setter wins.
     */
    public void setDoctorRank(String doctorRank) {
        DoctRank = doctorRank;
    }

    public void setGraphicCost(double graphicCost) {
        GraphicCost = graphicCost;
    }

    public void setHisCode(String hisCode) {
        HisCode = hisCode;
    }

    public void setHospId(int hospId) {
        HospId = hospId;
    }

    public void setHospName(String hospName) {
        HospName = hospName;
    }

    public void setSysUserId(int sysUserId) {
        SysUserId = sysUserId;
    }

    public void setTelphoneCost(double telphoneCost) {
        TelphoneCost = telphoneCost;
    }

    public void setVideoCost(double videoCost) {
        VideoCost = videoCost;
    }

    @Override
    public String toString() {
        // Prints eleven of the eighteen fields and leaves out DoctSex, DoctTel, HisCode, the three
        // costs and DeptId. The rank and good-at values appear under the labels DoctorRank and
        // DoctorGoodAt.
        return "Doctor{" +
                "DoctId=" + DoctId +
                ", DoctName='" + DoctName + '\'' +
                ", DoctPhoto='" + DoctPhoto + '\'' +
                ", DoctorRank='" + DoctRank + '\'' +
                ", HospName='" + HospName + '\'' +
                ", DeptName='" + DeptName + '\'' +
                ", DoctorGoodAt='" + DoctGoodAt + '\'' +
                ", DoctIntro='" + DoctIntro + '\'' +
                ", DoctDetails='" + DoctDetails + '\'' +
                ", HospId=" + HospId +
                ", SysUserId=" + SysUserId +
                '}';
    }
}
