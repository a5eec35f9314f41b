/*
 * Phone contact entry with a display name, a group, IDs, an avatar link, a type, a remark, a phone
 * number, two int fields, a pyFirst string and a bind flag. Its toString prints every field.
 */
package com.dratarex.app.model;

/**
 * Description：手机联系人
 */
public class PhoneContact extends BaseEntity{

    private String UserName;
    private String GroupNmae;
    /**
     * UserId, GroupOrder, UserType and UserDoctId are Strings, not ints. Comparing them needs
     * equals, and numeric ordering needs parsing, since as text "10" sorts before "9".
     */
    private String UserId;
    private String HeadUrl;
    private String GroupOrder;
    private String UserType;
    private String UserRemark;
    private String UserTel;
    /**
     * UserDes and UserLabel are ints and read as 0 when never set.
     */
    private int UserDes;
    private int UserLabel;
    private String UserDoctId;

    private String pyFirst;
    /**
     * IsBind is a boxed Boolean, so it is null until set; unboxing it in a plain boolean test then
     * throws NullPointerException.
     */
    private Boolean IsBind;

    public String getUserName() {
        return UserName;
    }
    public void setUserName(String UserName) {
        this.UserName = UserName;
    }
    public String getGroupNmae() {
        return GroupNmae;
    }
    public void setGroupNmae(String GroupNmae) {
        this.GroupNmae = GroupNmae;
    }
    public String getUserId() {
        return UserId;
    }
    public void setUserId(String UserId) {
        this.UserId = UserId;
    }
    public String getHeadUrl() {
        return HeadUrl;
    }
    public void setHeadUrl(String HeadUrl) {
        this.HeadUrl = HeadUrl;
    }

    public String getGroupOrder() {
        return GroupOrder;
    }
    public void setGroupOrder(String GroupOrder) {
        this.GroupOrder = GroupOrder;
    }
    public String getUserType() {
        return UserType;
    }
    public void setUserType(String UserType) {
        this.UserType = UserType;
    }

    public String getUserRemark() {
        return UserRemark;
    }
    public void setUserRemark(String UserRemark) {
        this.UserRemark = UserRemark;
    }

    /**
     * UserTel is a String with no format check.
     */
    public String getUserTel() {
        return UserTel;
    }
    public void setUserTel(String UserTel) {
        this.UserTel = UserTel;
    }

    public int getUserDes() {
        return UserDes;
    }
    public void setUserDes(int UserDes) {
        this.UserDes = UserDes;
    }

    public int getUserLabel() {
        return UserLabel;
    }
    public void setUserLabel(int UserLabel) {
        this.UserLabel = UserLabel;
    }

    public String getUserDoctId() {
        return UserDoctId;
    }

    public void setUserDoctId(String UserDoctId) {
        this.UserDoctId = UserDoctId;
    }

    /**
     * pyFirst is stored as given; nothing here derives it from UserName.
     */
    public String getPyFirst() {
        return pyFirst;
    }
    public void setPyFirst(String pyFirst) {
        this.pyFirst = pyFirst;
    }


    /**
     * Returns the boxed value, which may be null.
     */
    public Boolean getIsBind() {
        return IsBind;
    }

    public void setIsBind(Boolean isBind) {
        IsBind = isBind;
    }

    @Override
    public String toString() {
        // UserDoctId is printed without quotes even though it is a String, and IsBind prints as
        // null when unset.
        return "PhoneContact{" +
                "UserName='" + UserName + '\'' +
                ", GroupNmae='" + GroupNmae + '\'' +
                ", UserId='" + UserId + '\'' +
                ", HeadUrl='" + HeadUrl + '\'' +
                ", GroupOrder='" + GroupOrder + '\'' +
                ", UserType='" + UserType + '\'' +
                ", UserRemark='" + UserRemark + '\'' +
                ", UserTel='" + UserTel + '\'' +
                ", UserDes=" + UserDes +
                ", UserLabel=" + UserLabel +
                ", UserDoctId=" + UserDoctId +
                ", pyFirst='" + pyFirst + '\'' +
                ", IsBind=" + IsBind +
                '}';
    }
}
