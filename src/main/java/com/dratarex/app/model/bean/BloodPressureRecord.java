/*
 * Maps the xUtils table signInfo. It holds four blood-pressure bounds and a sign time, all as
 * text, plus diagnosis, medicine and member fields.
 */
package com.dratarex.app.model.bean;

import com.dratarex.app.model.BaseEntity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "signInfo")
public class BloodPressureRecord extends BaseEntity {

    /**
     * Kept as a String, so numeric checks must parse it first; as text, "120" sorts before "90".
     */
    @Column(name = "diastolicPressureUp")
    private String diastolicPressureUp;

    @Column(name = "diastolicPressureDown")
    private String diastolicPressureDown;

    @Column(name = "systolicPressureUp")
    private String systolicPressureUp;

    @Column(name = "systolicPressureDown")
    private String systolicPressureDown;

    /**
     * Stored as a plain string; no date format is enforced here.
     */
    @Column(name = "signTime")
    private String signTime;

    /**
     * From here on the fields match ObjectResponse.DiagnosisInfo name for name and type for type,
     * so values can be copied across setter by setter.
     */
    @Column(name = "ConfirmDate")
    private String ConfirmDate;

    @Column(name = "Desc")
    private String Desc;

    @Column(name = "DiseaseName")
    private String DiseaseName;

    @Column(name = "Medicine")
    private String Medicine;

    /**
     * A primitive int, so an unset member id reads as 0, not null.
     */
    @Column(name = "MemId")
    private int MemId;

    @Column(name = "MemName")
    private String MemName;

    public String getDiastolicPressureUp() {
        return diastolicPressureUp;
    }

    public void setDiastolicPressureUp(String diastolicPressureUp) {
        this.diastolicPressureUp = diastolicPressureUp;
    }

    public String getDiastolicPressureDown() {
        return diastolicPressureDown;
    }

    public void setDiastolicPressureDown(String diastolicPressureDown) {
        this.diastolicPressureDown = diastolicPressureDown;
    }

    public String getSystolicPressureUp() {
        return systolicPressureUp;
    }

    public void setSystolicPressureUp(String systolicPressureUp) {
        this.systolicPressureUp = systolicPressureUp;
    }

    public String getSystolicPressureDown() {
        return systolicPressureDown;
    }

    public void setSystolicPressureDown(String systolicPressureDown) {
        this.systolicPressureDown = systolicPressureDown;
    }

    public String getSignTime() {
        return signTime;
    }

    public void setSignTime(String signTime) {
        this.signTime = signTime;
    }

    public String getConfirmDate() {
        return ConfirmDate;
    }

    public String getDesc() {
        return Desc;
    }

    public String getDiseaseName() {
        return DiseaseName;
    }

    public String getMedicine() {
        return Medicine;
    }

    public int getMemId() {
        return MemId;
    }

    public String getMemName() {
        return MemName;
    }

    public void setConfirmDate(String value) {
        this.ConfirmDate = value;
    }

    public void setDesc(String value) {
        this.Desc = value;
    }

    public void setDiseaseName(String value) {
        this.DiseaseName = value;
    }

    public void setMedicine(String value) {
        this.Medicine = value;
    }

    /**
     * Takes any int, with no range check.
     */
    public void setMemId(int value) {
        this.MemId = value;
    }

    public void setMemName(String value) {
        this.MemName = value;
    }
}
