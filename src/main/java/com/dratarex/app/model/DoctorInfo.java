/*
 * Holds one doctor's profile as plain fields: identity, hospital and department placement,
 * descriptive texts, contact data, consultation flags, an online time window and three fees.
 * Accessors store and return each value unchanged, and there is no validation or derived state.
 * Booleans use the is-prefix style, so IsAsk and IsReg are exposed as isAsk/setAsk and
 * isReg/setReg. toString renders a selected subset of the fields as text.
 */
package com.dratarex.app.model;

/**
 * 功能：个人信息
 */
public class DoctorInfo extends BaseEntity {

    /**
     * Account is a String, while DoctId, DeptId, HospId and SysUserId are ints. Unset ints read as
     * 0 and unset Strings read as null.
     */
    private String Account;
    /**
     * The four booleans default to false and are read through isAsk, isAskContract, isDoctOpen and
     * isReg.
     */
    private boolean IsAsk;
    private boolean AskContract;
    private int DeptId;
    private String DeptName;
    /**
     * DeptType is an int code, and no mapping for it is defined here.
     */
    private int DeptType;
    private String DoctDetails;
    private String DoctGoodAt;
    private int DoctId;
    private String DoctIntro;
    private String DoctLevel;
    private String DoctName;
    private String DoctPhoto;
    private String DoctRank;
    /**
     * DoctSex is kept as an int, and this class does not constrain the values it may take.
     */
    private int DoctSex;
    private String DoctTel;
    private boolean DoctOpen; //是否开通问诊
    /**
     * GraphicCost, TelphoneCost and VideoCost are doubles stored as given. They start at 0.0, so
     * an unset fee cannot be told apart from a fee of zero.
     */
    private double GraphicCost;
    private String HisCode;
    private int HospId;
    private String HospName;
    private boolean IsReg;
    /**
     * The online start and end times are raw Strings. Nothing here parses them or checks that the
     * start comes before the end.
     */
    private String OnlineEndTime;
    private String OnlineStartTime;
    private int SysUserId;
    private double TelphoneCost;
    private double VideoCost;
    private String YYCode;

    /**
     * @return 号码
     */
    public String getAccount() {
        return Account;
    }

    /**
     * @return 科室编码
     */
    public int getDeptId() {
        return DeptId;
    }

    /**
     * @return 科室名称
     */
    public String getDeptName() {
        return DeptName;
    }

    public int getDeptType() {
        return DeptType;
    }

    /**
     * @return 详细介绍
     */
    public String getDoctDetails() {
        return DoctDetails;
    }

    /**
     * @return 擅长
     */
    public String getDoctGoodAt() {
        return DoctGoodAt;
    }

    /**
     * @return 编码
     */
    public int getDoctId() {
        return DoctId;
    }

    /**
     * @return 简介
     */
    public String getDoctIntro() {
        return DoctIntro;
    }

    /**
     * @return 医生等级
     */
    public String getDoctLevel() {
        return DoctLevel;
    }

    /**
     * @return 姓名
     */
    public String getDoctName() {
        return DoctName;
    }

    /**
     * @return 头像
     */
    public String getDoctPhoto() {
        return DoctPhoto;
    }

    /**
     * @return 职称
     */
    public String getDoctRank() {
        return DoctRank;
    }

    /**
     * @return 性别
     */
    public int getDoctSex() {
        return DoctSex;
    }

    /**
     * @return 电话
     */
    public String getDoctTel() {
        return DoctTel;
    }

    public double getGraphicCost() {
        return GraphicCost;
    }

    /**
     * @return HIS编码
     */
    public String getHisCode() {
        return HisCode;
    }

    /**
     * @return 医院编号
     */
    public int getHospId() {
        return HospId;
    }

    /**
     * @return 医院
     */
    public String getHospName() {
        return HospName;
    }


    public String getOnlineEndTime() {
        return OnlineEndTime;
    }

    public String getOnlineStartTime() {
        return OnlineStartTime;
    }

    /**
     * @return 业务用户编码
     */
    public int getSysUserId() {
        return SysUserId;
    }

    public double getTelphoneCost() {
        return TelphoneCost;
    }

    public double getVideoCost() {
        return VideoCost;
    }

    /**
     * @return 医院预约代码
     */
    public String getYYCode() {
        return YYCode;
    }

    /**
     * @return 是否可以咨询
     */
    public boolean isAsk() {
        // This returns the IsAsk field. The bean-style name drops the Is prefix, so the matching
        // setter is setAsk.
        return IsAsk;
    }

    /**
     * @return 医生是否开通问诊
     */
    public boolean isDoctOpen() {
        return DoctOpen;
    }

    public boolean isAskContract() {
        return AskContract;
    }

    /**
     * @return 是否可以预约
     */
    public boolean isReg() {
        return IsReg;
    }

    /**
     * Most setters assign the parameter to the capitalized field without this., which works
     * because the lower-case parameter names do not shadow the fields. setYYCode needs this.
     * because its parameter has the same name as the field.
     */
    public void setAccount(String account) {
        Account = account;
    }

    /**
     * This writes IsAsk, which is read back through isAsk.
     */
    public void setAsk(boolean ask) {
        IsAsk = ask;
    }

    public void setAskContract(boolean askContract) {
        AskContract = askContract;
    }

    public void setDeptId(int deptId) {
        DeptId = deptId;
    }

    public void setDeptName(String deptName) {
        DeptName = deptName;
    }

    public void setDeptType(int deptType) {
        DeptType = deptType;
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

    public void setDoctLevel(String doctLevel) {
        DoctLevel = doctLevel;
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

    public void setOnlineEndTime(String onlineEndTime) {
        OnlineEndTime = onlineEndTime;
    }

    public void setOnlineStartTime(String onlineStartTime) {
        OnlineStartTime = onlineStartTime;
    }

    /**
     * This writes IsReg, which is read back through isReg.
     */
    public void setReg(boolean reg) {
        IsReg = reg;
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

    public void setYYCode(String YYCode) {
        this.YYCode = YYCode;
    }

    /**
     * Builds text under the label UserInfo with the fields in a fixed order: Strings are wrapped
     * in single quotes and ints are unquoted. DoctRank and DoctGoodAt appear under the keys
     * DoctorRank and DoctorGoodAt, and a null String prints as 'null'. Account, DeptType,
     * DoctLevel, the four booleans, the three costs, HisCode, the online times and YYCode are left
     * out.
     */
    public String toString() {
        return "UserInfo{DoctId=" + DoctId + ", DoctName='" + DoctName + '\'' + ", DoctPhoto='" + DoctPhoto + '\'' + ", DoctorRank='" + DoctRank + '\'' + ", HospName='" + HospName + '\'' + ", DeptName='" + DeptName + '\'' + ", DoctorGoodAt='" + DoctGoodAt + '\'' + ", DoctIntro='" + DoctIntro + '\'' + ", DoctDetails='" + DoctDetails + '\'' + ", HospId=" + HospId + ", SysUserId=" + SysUserId + ", DoctSex=" + DoctSex + ", DoctTel='" + DoctTel + '\'' + ", DeptId=" + DeptId + '}';
    }
}
