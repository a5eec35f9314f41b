/*
 * Holds the name, id, code, details, introduction and address of one department as plain fields
 * with getters and setters, with no table mapping or validation.
 */
package com.dratarex.app.model;

/**
 *就诊科室
 */
public class Department extends BaseEntity {
    private String DeptName;
    /**
     * The only numeric field; it defaults to 0 when no value is set, while every string field
     * defaults to null.
     */
    private int HoptDeptId;
    private String DeptDetails;
    private String DeptCode;
    private String DeptIntro;
    private String DeptAddress;

    public String getDeptAddress() {
        return DeptAddress;
    }

    public String getDeptCode() {
        return DeptCode;
    }

    public String getDeptDetails() {
        return DeptDetails;
    }

    public String getDeptIntro() {
        return DeptIntro;
    }

    public String getDeptName() {
        return DeptName;
    }

    public int getHoptDeptId() {
        return HoptDeptId;
    }

    public void setDeptAddress(String deptAddress) {
        DeptAddress = deptAddress;
    }

    public void setDeptCode(String deptCode) {
        DeptCode = deptCode;
    }

    public void setDeptDetails(String deptDetails) {
        DeptDetails = deptDetails;
    }

    public void setDeptIntro(String deptIntro) {
        DeptIntro = deptIntro;
    }

    public void setDeptName(String deptName) {
        DeptName = deptName;
    }

    public void setHoptDeptId(int hoptDeptId) {
        HoptDeptId = hoptDeptId;
    }
}
