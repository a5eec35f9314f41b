/*
 * Holds the fields of one department, identified by an int HoptDeptId, a DeptCode and a HospId,
 * with plain accessors and a toString for readable output. It extends BaseEntity and adds no
 * checks: setters store whatever they receive, null included.
 */
package com.dratarex.app.model2;

import com.dratarex.app.model.BaseEntity;

/**
 * 工作地点医院及科室实体类
 */
public class Department extends BaseEntity {
    private String DeptAddress;
    private String DeptCode;
    private String DeptDetails;
    private String DeptIntro;
    private String DeptName;
    private String DeptNameFirstPY;
    /**
     * DeptPyNo has accessors but is left out of toString, unlike every other field declared here.
     */
    private String DeptPyNo;
    private int HoptDeptId;
    private String HospId;

    public String getDeptAddress() {
        return this.DeptAddress;
    }

    public String getDeptCode() {
        return this.DeptCode;
    }

    public String getDeptDetails() {
        return this.DeptDetails;
    }

    public String getDeptIntro() {
        return this.DeptIntro;
    }

    public String getDeptName() {
        return this.DeptName;
    }

    public String getDeptNameFirstPY() {
        return this.DeptNameFirstPY;
    }

    public String getDeptPyNo() {
        return this.DeptPyNo;
    }

    public int getHoptDeptId() {
        return this.HoptDeptId;
    }

    public String getHospId() {
        return this.HospId;
    }

    public void setDeptAddress(String deptAddress) {
        this.DeptAddress = deptAddress;
    }

    public void setDeptCode(String deptCode) {
        this.DeptCode = deptCode;
    }

    public void setDeptDetails(String deptDetails) {
        this.DeptDetails = deptDetails;
    }

    public void setDeptIntro(String deptIntro) {
        this.DeptIntro = deptIntro;
    }

    public void setDeptName(String deptName) {
        this.DeptName = deptName;
    }

    public void setDeptNameFirstPY(String deptNameFirstPY) {
        this.DeptNameFirstPY = deptNameFirstPY;
    }

    public void setDeptPyNo(String deptPyNo) {
        this.DeptPyNo = deptPyNo;
    }

    public void setHoptDeptId(int hoptDeptId) {
        this.HoptDeptId = hoptDeptId;
    }

    public void setHospId(String hospId) {
        this.HospId = hospId;
    }

    /**
     * Builds a one-line text of the form Dept{HoptDeptId=..., DeptCode='...', ...}, putting each
     * string field in single quotes and leaving the int unquoted. A null string prints as 'null'
     * inside the quotes, so for HoptDeptId 5, DeptCode A1 and no name the text begins
     * Dept{HoptDeptId=5, DeptCode='A1', DeptName='null'.
     */
    @Override
    public String toString() {
        return "Dept{HoptDeptId=" + this.HoptDeptId + ", DeptCode=\'" + this.DeptCode + '\'' + ", DeptName=\'" + this.DeptName + '\'' + ", DeptAddress=\'" + this.DeptAddress + '\'' + ", DeptIntro=\'" + this.DeptIntro + '\'' + ", DeptDetails=\'" + this.DeptDetails + '\'' + ", DeptNameFirstPY=\'" + this.DeptNameFirstPY + '\'' + ", HospId=\'" + this.HospId + '\'' + '}';
    }
}
