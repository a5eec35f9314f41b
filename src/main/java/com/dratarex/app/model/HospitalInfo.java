/*
 * Plain record for one hospital extending BaseEntity: id, name, type, address, photo, intro and
 * details, plus two flags read through isHasDepts and isNetHosp.
 */
package com.dratarex.app.model;

public class HospitalInfo extends BaseEntity {
    private String HospAddress;
    private String HospDetails;
    /**
     * HospId is the only numeric field and reads as 0 until set.
     */
    private int HospId;
    private String HospName;
    private String HospPhoto;
    private String HospType;
    private boolean HasDepts;//是否有科室信息
    private boolean NetHosp;//是否网络医院

    /**
     * HospIntro and HospDetails are separate strings; the class does not derive one from the
     * other.
     */
    private String HospIntro;

    public String getHospAddress() {
        return HospAddress;
    }

    public String getHospDetails() {
        return HospDetails;
    }

    public int getHospId() {
        return HospId;
    }

    public String getHospIntro() {
        return HospIntro;
    }

    public String getHospName() {
        return HospName;
    }

    public String getHospPhoto() {
        return HospPhoto;
    }

    public String getHospType() {
        return HospType;
    }

    public boolean isHasDepts() {
        return HasDepts;
    }

    public boolean isNetHosp() {
        return NetHosp;
    }

    /**
     * setHasDepts pairs with isHasDepts, so the getter name repeats the Has of the field name.
     */
    public void setHasDepts(boolean value) {
        this.HasDepts = value;
    }

    public void setHospAddress(String value) {
        this.HospAddress = value;
    }

    public void setHospDetails(String value) {
        this.HospDetails = value;
    }

    public void setHospId(int value) {
        this.HospId = value;
    }

    public void setHospIntro(String value) {
        this.HospIntro = value;
    }

    public void setHospName(String value) {
        this.HospName = value;
    }

    public void setHospPhoto(String value) {
        this.HospPhoto = value;
    }

    public void setHospType(String value) {
        this.HospType = value;
    }

    public void setNetHosp(boolean value) {
        this.NetHosp = value;
    }

    /**
     * Debug text under the label Hospital prints the id and six text fields but not HasDepts or
     * NetHosp, so the flags must be read through their getters.
     */
    @Override
    public String toString() {
        return "Hospital{" +
                "HospId=" + HospId +
                ", HospName='" + HospName + '\'' +
                ", HospAddress='" + HospAddress + '\'' +
                ", HospIntro='" + HospIntro + '\'' +
                ", HospPhoto='" + HospPhoto + '\'' +
                ", HospDetails='" + HospDetails + '\'' +
                ", HospType='" + HospType + '\'' +
                '}';
    }
}
