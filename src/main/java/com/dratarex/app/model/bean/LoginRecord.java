/*
 * Maps the xUtils table LoginInfo, with an integer DoctId and a DoctName string.
 */
package com.dratarex.app.model.bean;

import com.dratarex.app.model.BaseEntity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "LoginInfo")
public class LoginRecord extends BaseEntity {
    /**
     * A primitive int, so a missing id reads as 0.
     */
    @Column(name = "DoctId")
    private int DoctId;
    @Column(name = "DoctName")
    private String DoctName;

    public int getDoctId() {
        return DoctId;
    }

    public String getDoctName() {
        return DoctName;
    }

    public void setDoctId(int value) {
        this.DoctId = value;
    }

    public void setDoctName(String value) {
        this.DoctName = value;
    }
}
