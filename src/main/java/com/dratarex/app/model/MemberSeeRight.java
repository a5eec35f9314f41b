package com.dratarex.app.model;

import com.google.gson.Gson;
import java.io.Serializable;

/**
 * Serializable with no declared serialVersionUID, so field changes stop copies serialized earlier
 * from reading back. All fields are ints that start at 0.
 */
public class MemberSeeRight implements Serializable {
    private int seeType;
    private int seeId;
    private int userId;
    private int userType;
    private int sysUserId;
    private int memId;

    public int getSeeType() {
        return seeType;
    }
    public int getSeeId() {
        return seeId;
    }
    public int getUserId() {
        return userId;
    }
    public int getUserType() {
        return userType;
    }
    public int getSysUserId() {
        return sysUserId;
    }
    public int getMemId() {
        return memId;
    }

    public void setSeeType(int seeType) {
        this.seeType = seeType;
    }
    public void setSeeId(int seeId) {
        this.seeId = seeId;
    }
    public void setUserId(int userId) {
        this.userId = userId;
    }
    public void setUserType(int userType) {
        this.userType = userType;
    }
    public void setSysUserId(int sysUserId) {
        this.sysUserId = sysUserId;
    }
    public void setMemId(int memId) {
        this.memId = memId;
    }

    // Serializes this object to JSON
    @Override
    public String toString() {
        // Each call builds a fresh Gson and passes it this object and the MemberSeeRight class.
        // Every string concatenation or log line involving this object pays that cost.
        return  new Gson().toJson(this, MemberSeeRight.class);
    }



}
