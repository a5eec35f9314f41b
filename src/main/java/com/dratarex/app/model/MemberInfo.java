/*
 * Profile holder for a member: two card strings, an int sex code, a photo, city and province, a
 * user ID and a name, each kept exactly as set.
 */
package com.dratarex.app.model;

public class MemberInfo extends BaseEntity {
    private String MemCard;
    private String MemCheckCard;
    /**
     * MemSex is an int code; nothing here limits it to particular values.
     */
    private int MemSex;
    private String Photo;
    private String UserCity;
    private int UserId;
    private String UserName;
    private String UserProvince;

    public String getMemCard() { return this.MemCard; }

    public String getMemCheckCard() { return this.MemCheckCard; }

    public int getMemSex() { return this.MemSex; }

    public String getPhoto() { return this.Photo; }

    /**
     * UserCity and UserProvince are separate fields; setting one leaves the other as it was.
     */
    public String getUserCity() { return this.UserCity; }

    public int getUserId() { return this.UserId; }

    public String getUserName() { return this.UserName; }

    public String getUserProvince() { return this.UserProvince; }

    /**
     * These one-line setters name their parameters like the fields, so this. is required on each;
     * without it the field would never change.
     */
    public void setMemCard(String MemCard) { this.MemCard = MemCard; }

    public void setMemCheckCard(String MemCheckCard) { this.MemCheckCard = MemCheckCard;}

    public void setMemSex(int MemSex) { this.MemSex = MemSex; }

    public void setPhoto(String Photo) { this.Photo = Photo; }

    public void setUserCity(String UserCity) { this.UserCity = UserCity; }

    public void setUserId(int UserId) { this.UserId = UserId; }

    public void setUserName(String UserName) { this.UserName = UserName; }

    public void setUserProvince(String UserProvince) { this.UserProvince = UserProvince; }
}
