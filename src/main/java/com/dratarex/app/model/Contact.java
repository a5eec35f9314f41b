/*
 * Holds a user type and a list of phone numbers; it has no xUtils annotations, so it is not mapped
 * to a table.
 */
package com.dratarex.app.model;

import java.util.List;

/**
 * 通讯录实体
 */
public class Contact extends BaseEntity {
    /**
     * 用户类型
     */
    private int UserType;
    /**
     * 联系人电话号码
     */
    private List<String> PhoneNoList;

    /**
     * Returns the stored list itself, so changes the caller makes appear in this object; it is
     * null until a list is set.
     */
    public List<String> getPhoneNoList() {
        return PhoneNoList;
    }

    public int getUserType() {
        return UserType;
    }

    public void setPhoneNoList(List<String> phoneNoList) {
        PhoneNoList = phoneNoList;
    }

    public void setUserType(int userType) {
        UserType = userType;
    }

    @Override
    public String toString() {
        return "Contact{" +
                "UserType=" + UserType +
                ", PhoneNoList=" + PhoneNoList +
                '}';
    }
}
