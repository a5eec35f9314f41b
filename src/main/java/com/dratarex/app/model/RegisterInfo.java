/*
 * Carries the data for a registration: mobile, password and verification code, plus doctor,
 * hospital and department details. The three-argument constructor fills only those three fields;
 * the rest stay 0 or null until set.
 */
package com.dratarex.app.model;

/**
 * Description：注册实体类
 */
public class RegisterInfo extends BaseEntity {
    private int DeptId;  //科室ID
    private String Mobile; //手机号
    private String Password; //密码
    /**
     * DoctRank, HospId and DoctSex are ints, so unset values read as 0.
     */
    private int DoctRank;
    private int HospId;
    private int UserId; //用户ID
    private String DoctName;
    private String DoctCode; //医生医院编码
    private int DoctSex;
    private String HospName;
    private String VCode;//验证码

    /**
     * The no-argument form leaves every field at its default, for callers that fill everything
     * through setters.
     */
    public RegisterInfo() {
    }

    /**
     * The argument order is mobile, password, vcode; swapping two of these Strings still compiles,
     * so callers must keep this order.
     */
    public RegisterInfo(String mobile, String password, String vcode) {
        this.Mobile = mobile;
        this.Password = password;
        this.VCode = vcode;
    }


    public int getDeptId() {
        return DeptId;
    }

    public String getDoctCode() {
        return DoctCode;
    }

    public String getDoctName() {
        return DoctName;
    }

    public int getDoctRank() {
        return DoctRank;
    }

    public int getDoctSex() {
        return DoctSex;
    }

    public int getHospId() {
        return HospId;
    }

    public String getHospName() {
        return HospName;
    }

    public String getMobile() {
        return Mobile;
    }

    public String getPassword() {
        return Password;
    }

    public int getUserId() {
        return UserId;
    }

    public String getVCode() {
        return VCode;
    }

    public void setDeptId(int deptId) {
        DeptId = deptId;
    }

    public void setDoctCode(String doctCode) {
        DoctCode = doctCode;
    }

    public void setDoctName(String doctName) {
        DoctName = doctName;
    }

    public void setDoctRank(int doctRank) {
        DoctRank = doctRank;
    }

    public void setDoctSex(int doctSex) {
        DoctSex = doctSex;
    }

    public void setHospId(int hospId) {
        HospId = hospId;
    }

    public void setHospName(String hospName) {
        HospName = hospName;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public void setVCode(String vcode) { VCode = vcode;}

    @Override
    public String toString() {
        // The password is replaced by a fixed '***', so its value never appears in the output.
        // DoctSex, HospName and VCode are left out entirely. DoctRank is printed in quotes even
        // though it is an int, e.g. DoctRank='3'.
        return "Register{" +
                "DeptId=" + DeptId +
                ", Mobile='" + Mobile + '\'' +
                ", Password='***'" +
                ", DoctRank='" + DoctRank + '\'' +
                ", HospId=" + HospId +
                ", UserId=" + UserId +
                ", DoctName='" + DoctName + '\'' +
                ", DoctCode='" + DoctCode + '\'' +
                '}';
    }
}
