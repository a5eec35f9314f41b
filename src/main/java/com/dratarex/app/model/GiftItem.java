/*
 * Plain record for one gift, extending BaseEntity: ids for the gift and its class, four int
 * amounts (Amount, Gold, Score, Charm), a name, two image strings, a remark and the unit text.
 */
package com.dratarex.app.model;

/**
 * 礼品
 *
 */
public class GiftItem extends BaseEntity {
    private int ClassId;
    private int GiftId;
    /**
     * The four counts are plain ints with no sign or range check, and each reads as 0 until its
     * setter runs.
     */
    private int Amount;
    private int Gold;
    private int Score;
    private int Charm;

    private String GiftName;
    /**
     * Image1 and Image2 are independent strings; nothing here says which one to show or requires
     * either to be set.
     */
    private String Image1;
    private String Image2;
    private String Remark;

    private String Unit; //单位

    public int getAmount() {
        return Amount;
    }

    public int getCharm() {
        return Charm;
    }

    public int getClassId() {
        return ClassId;
    }

    public int getGiftId() {
        return GiftId;
    }

    public String getGiftName() {
        return GiftName;
    }

    public int getGold() {
        return Gold;
    }

    public String getImage1() {
        return Image1;
    }

    public String getImage2() {
        return Image2;
    }

    public String getRemark() {
        return Remark;
    }

    public int getScore() {
        return Score;
    }

    public String getUnit() {
        return Unit;
    }

    public void setAmount(int value) {
        this.Amount = value;
    }

    public void setCharm(int value) {
        this.Charm = value;
    }

    public void setClassId(int value) {
        this.ClassId = value;
    }

    public void setGiftId(int value) {
        this.GiftId = value;
    }

    public void setGiftName(String value) {
        this.GiftName = value;
    }

    public void setGold(int value) {
        this.Gold = value;
    }

    public void setImage1(String value) {
        this.Image1 = value;
    }

    public void setImage2(String value) {
        this.Image2 = value;
    }

    public void setRemark(String value) {
        this.Remark = value;
    }

    public void setScore(int value) {
        this.Score = value;
    }

    public void setUnit(String value) {
        this.Unit = value;
    }
}
