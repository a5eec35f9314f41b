/*
 * Carries version details as plain fields with getters and setters, and has no xUtils table
 * annotations, so it is not mapped to a local table the way AppConfig is.
 */
package com.dratarex.app.model;

/**
 * 功能：版本信息
 */
public class AppVersion extends BaseEntity {
    private String DownUrl;
    /**
     * FileSize is a double with no unit fixed here, and the setter stores whatever value it is
     * given.
     */
    private double FileSize;
    private int Type;
    private String UpdateDesc;
    /**
     * UpdateTime stays a raw String, and nothing here parses or validates it.
     */
    private String UpdateTime;
    private int VerId;
    /**
     * VersionInc (an int) and VersionNo (a String) are separate fields, so setting one never
     * changes the other.
     */
    private int VersionInc;
    private String VersionNo;

    public String getDownUrl() {
        return DownUrl;
    }

    public double getFileSize() {
        return FileSize;
    }

    public int getType() {
        return Type;
    }

    public String getUpdateDesc() {
        return UpdateDesc;
    }

    public String getUpdateTime() {
        return UpdateTime;
    }

    public int getVerId() {
        return VerId;
    }

    public int getVersionInc() {
        return VersionInc;
    }

    public String getVersionNo() {
        return VersionNo;
    }

    public void setDownUrl(String DownUrl) {
        this.DownUrl = DownUrl;
    }

    public void setFileSize(double FileSize) {
        this.FileSize = FileSize;
    }

    public void setType(int Type) {
        this.Type = Type;
    }

    public void setUpdateDesc(String UpdateDesc) {
        this.UpdateDesc = UpdateDesc;
    }

    public void setUpdateTime(String UpdateTime) {
        this.UpdateTime = UpdateTime;
    }

    public void setVerId(int VerId) {
        this.VerId = VerId;
    }

    public void setVersionInc(int VersionInc) {
        this.VersionInc = VersionInc;
    }

    public void setVersionNo(String VersionNo) {
        this.VersionNo = VersionNo;
    }
}
