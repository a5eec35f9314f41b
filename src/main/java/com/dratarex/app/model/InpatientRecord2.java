/*
 * InpatientRecord2 holds one inpatient stay. It records bed, inpatient, patient and card numbers,
 * name, id number, sex, birthday, admission and discharge dates, department code and name, two fee
 * amounts, an in-state code and a diagnosis name. Dates and fees are kept as strings and sex and
 * state as int codes, with no parsing or validation here. Apart from the accessors, only toString
 * adds behaviour.
 */
package com.dratarex.app.model;

public class InpatientRecord2 extends BaseEntity {
    private String BedNo;
    private String InPatientNo;
    private String PatientNo;
    private String CardNo;
    private String Name;
    private String IdNo;
    /**
     * Sex and InState are raw int codes passed through unchanged. Each reads 0 when never set, so
     * an unset value looks the same as a code of 0.
     */
    private int Sex;
    private String Birthday;
    /**
     * InDate and OutDate are stored as given. An unset OutDate stays null, and nothing here checks
     * that it comes after InDate.
     */
    private String InDate;
    private String OutDate;
    private String DeptCode;
    private String DeptName;
    /**
     * TotFee and FreeFee hold amounts as text, so callers must parse them before doing any
     * arithmetic.
     */
    private String TotFee;
    private int InState;
    private String FreeFee;    //拟报医保费用

    public String getBedNo() {
        return BedNo;
    }

    public String getBirthday() {
        return Birthday;
    }

    public String getCardNo() {
        return CardNo;
    }

    public String getDeptCode() {
        return DeptCode;
    }

    public String getDeptName() {
        return DeptName;
    }

    public String getFreeFee() {
        return FreeFee;
    }

    /**
     * IcdName is declared at the bottom of the class; field position does not matter in Java, so
     * this accessor works like the others.
     */
    public String getIcdName() {
        return IcdName;
    }

    public String getIdNo() {
        return IdNo;
    }

    public String getInDate() {
        return InDate;
    }

    public String getInPatientNo() {
        return InPatientNo;
    }

    public int getInState() {
        return InState;
    }

    public String getName() {
        return Name;
    }

    public String getOutDate() {
        return OutDate;
    }

    public String getPatientNo() {
        return PatientNo;
    }

    public int getSex() {
        return Sex;
    }

    public String getTotFee() {
        return TotFee;
    }

    public void setBedNo(String bedNo) {
        BedNo = bedNo;
    }

    public void setBirthday(String birthday) {
        Birthday = birthday;
    }

    public void setCardNo(String cardNo) {
        CardNo = cardNo;
    }

    public void setDeptCode(String deptCode) {
        DeptCode = deptCode;
    }

    public void setDeptName(String deptName) {
        DeptName = deptName;
    }

    public void setFreeFee(String freeFee) {
        FreeFee = freeFee;
    }

    public void setIcdName(String icdName) {
        IcdName = icdName;
    }

    public void setIdNo(String idNo) {
        IdNo = idNo;
    }

    public void setInDate(String inDate) {
        InDate = inDate;
    }

    public void setInPatientNo(String inPatientNo) {
        InPatientNo = inPatientNo;
    }

    public void setInState(int inState) {
        InState = inState;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setOutDate(String outDate) {
        OutDate = outDate;
    }

    public void setPatientNo(String patientNo) {
        PatientNo = patientNo;
    }

    public void setSex(int sex) {
        Sex = sex;
    }

    public void setTotFee(String totFee) {
        TotFee = totFee;
    }

    @Override
    public String toString() {
        // Labels the output Zhuyuan rather than with the class name and quotes each String field,
        // so an unset one prints as 'null'. IcdName and the inherited id and group fields are left
        // out of the text.
        return "Zhuyuan{" +
                "BedNo='" + BedNo + '\'' +
                ", InPatientNo='" + InPatientNo + '\'' +
                ", PatientNo='" + PatientNo + '\'' +
                ", CardNo='" + CardNo + '\'' +
                ", Name='" + Name + '\'' +
                ", IdNo='" + IdNo + '\'' +
                ", Sex=" + Sex +
                ", Birthday='" + Birthday + '\'' +
                ", InDate='" + InDate + '\'' +
                ", OutDate='" + OutDate + '\'' +
                ", DeptCode='" + DeptCode + '\'' +
                ", DeptName='" + DeptName + '\'' +
                ", TotFee='" + TotFee + '\'' +
                ", InState=" + InState +
                ", FreeFee='" + FreeFee + '\'' +
                '}';
    }

    private String IcdName;    //入院诊断疾病名称
}
