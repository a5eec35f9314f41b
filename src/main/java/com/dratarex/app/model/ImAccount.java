/*
 * Carries account, device, group and user link data as plain fields with getter and setter pairs
 * that store values unchanged; it has no xUtils annotations, so, unlike LoginUser, it does not map
 * to a local table.
 */
package com.dratarex.app.model;

public class ImAccount extends BaseEntity {
    private String Account;
    /**
     * DelFlag and State are int codes whose values are neither named nor checked here, and both
     * start at 0.
     */
    private int DelFlag;
    private String DeviceId;
    /**
     * GroupIdEx and GroupNameEx are independent, so setting the id does not update the name.
     */
    private int GroupIdEx;
    private String GroupNameEx;
    private String HeadUrl;
    /**
     * LinkId, MemId, UserDoctId and UserId are separate ints that start at 0, and no relation
     * between them is enforced.
     */
    private int LinkId;
    private int MemId;
    /**
     * Account, Password, DeviceId and Token are set and read independently, and nothing here ties
     * a token to a device.
     */
    private String Password;
    private int State;
    private String Token;
    /**
     * Type is an int code with no mapping here.
     */
    private int Type;
    private int UserDoctId;
    private int UserId;
    /**
     * UserName and UserRemark are separate Strings, and neither falls back to the other when null.
     */
    private String UserName;
    private String UserRemark;

    public String getAccount() {
        return this.Account;
    }

    public int getDelFlag() {
        return this.DelFlag;
    }

    public String getDeviceId() {
        return this.DeviceId;
    }

    public int getGroupIdEx() {
        return this.GroupIdEx;
    }

    public String getGroupNameEx() {
        return this.GroupNameEx;
    }

    public String getHeadUrl() {
        return this.HeadUrl;
    }

    public int getLinkId() {
        return this.LinkId;
    }

    public int getMemId() {
        return this.MemId;
    }

    public String getPassword() {
        return this.Password;
    }

    public int getState() {
        return this.State;
    }

    public String getToken() {
        return this.Token;
    }

    public int getType() {
        return this.Type;
    }

    public int getUserDoctId() {
        return this.UserDoctId;
    }

    public int getUserId() {
        return this.UserId;
    }

    public String getUserName() {
        return this.UserName;
    }

    public String getUserRemark() {
        return this.UserRemark;
    }

    public void setAccount(String str) {
        this.Account = str;
    }

    public void setDelFlag(int i) {
        this.DelFlag = i;
    }

    public void setDeviceId(String str) {
        this.DeviceId = str;
    }

    public void setGroupIdEx(int i) {
        this.GroupIdEx = i;
    }

    public void setGroupNameEx(String str) {
        this.GroupNameEx = str;
    }

    public void setHeadUrl(String str) {
        this.HeadUrl = str;
    }

    public void setLinkId(int i) {
        this.LinkId = i;
    }

    public void setMemId(int i) {
        this.MemId = i;
    }

    public void setPassword(String str) {
        this.Password = str;
    }

    public void setState(int i) {
        this.State = i;
    }

    public void setToken(String str) {
        this.Token = str;
    }

    public void setType(int i) {
        this.Type = i;
    }

    public void setUserDoctId(int i) {
        this.UserDoctId = i;
    }

    public void setUserId(int i) {
        this.UserId = i;
    }

    public void setUserName(String str) {
        this.UserName = str;
    }

    public void setUserRemark(String str) {
        this.UserRemark = str;
    }
}
