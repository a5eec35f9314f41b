/*
 * Holds a name, id card, birthday and int Sex through getters and setters that store values as
 * given; Sex reads 0 until set, unlike DoctorProfileUpload where it starts at -1, so an unset Sex
 * here cannot be told from 0.
 */
package com.dratarex.app.model2;

import java.io.Serializable;

public class ReferralPatient implements Serializable {

    private String Name;
    private String IdCard;
    private String Birthday;
    private int Sex;

    public String getBirthday() {
        return Birthday;
    }

    public String getIdCard() {
        return IdCard;
    }

    public String getName() {
        return Name;
    }

    public int getSex() {
        return Sex;
    }

    public void setBirthday(String birthday) {
        Birthday = birthday;
    }

    public void setIdCard(String idCard) {
        IdCard = idCard;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setSex(int sex) {
        Sex = sex;
    }
}
