/*
 * Collects text and int fields through getters and setters that store values without checks. Sex
 * and MedType start at -1 rather than 0, while RefType, DesHospId and DesDeptId start at 0 like
 * any int field.
 */
package com.dratarex.app.model2;

import java.io.Serializable;

public class DoctorProfileUpload implements Serializable {

    private String InfoNote;
    private String Nation;

    private String DoctCode;
    private String Name;
    private String Tel;
    /**
     * Starting at -1 lets a reader tell a never-set Sex from an explicit 0: a new instance returns
     * -1 from getSex until setSex is called.
     */
    private int Sex = -1;
    private String Birthday;
    private String Idcard;
    /**
     * MedType uses the same -1 start, so reading -1 means setMedType was never called or was
     * called with -1.
     */
    private int MedType = -1;

    /**
     * DesHospId, DesDeptId and RefType have no such marker, so an unset value reads as 0.
     */
    private int DesHospId;
    private int DesDeptId;
    private int RefType;

    public int getSex() {
        return Sex;
    }

    public int getMedType() {
        return MedType;
    }

    public int getRefType() {
        return RefType;
    }

    public String getBirthday() {
        return Birthday;
    }

    public int getDesDeptId() {
        return DesDeptId;
    }

    public int getDesHospId() {
        return DesHospId;
    }

    public String getDoctCode() {
        return DoctCode;
    }

    public String getIdcard() {
        return Idcard;
    }

    public String getInfoNote() {
        return InfoNote;
    }

    public String getName() {
        return Name;
    }

    public String getNation() {
        return Nation;
    }

    public String getTel() {
        return Tel;
    }

    public void setBirthday(String birthday) {
        Birthday = birthday;
    }

    public void setDesDeptId(int desDeptId) {
        DesDeptId = desDeptId;
    }

    public void setDesHospId(int desHospId) {
        DesHospId = desHospId;
    }

    public void setDoctCode(String doctCode) {
        DoctCode = doctCode;
    }

    public void setIdcard(String idcard) {
        Idcard = idcard;
    }

    public void setInfoNote(String infoNote) {
        InfoNote = infoNote;
    }

    public void setMedType(int medType) {
        MedType = medType;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setNation(String nation) {
        Nation = nation;
    }

    public void setRefType(int refType) {
        RefType = refType;
    }

    /**
     * Accepts any int, including -1, which makes Sex look unset again.
     */
    public void setSex(int sex) {
        Sex = sex;
    }

    public void setTel(String tel) {
        Tel = tel;
    }
}
