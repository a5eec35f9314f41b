/*
 * Holds one order line as thirteen String fields with plain getters and setters, so dates, doses
 * and codes all stay as text, and no field is parsed, validated or derived from another.
 */
package com.dratarex.app.model;

/**
 * 功能：医嘱
 */
public class MedicationOrder extends BaseEntity {
    /**
     * BegDate and EndDate are raw Strings, and either may be null. Nothing checks their format or
     * that the end comes after the beginning.
     */
    private String BegDate;
    /**
     * DoseOnce is text, not a number, and DoseUnit is kept separately, so any arithmetic on the
     * dose needs the caller to parse it first.
     */
    private String DoseOnce;
    private String DoseUnit;
    private String EndDate;
    private String ExeDeptName;
    /**
     * Frequency is free text, and no schedule is computed from it.
     */
    private String Frequency;
    private String ItemName;
    private String OrderClass;
    private String Specs;
    /**
     * Stat, OrderClass, Type and Type2 are String codes with no mapping here, and Type and Type2
     * are set independently.
     */
    private String Stat;
    private String Type;
    private String Type2;
    private String UseName;

    public String getBegDate() {
        return BegDate;
    }

    public String getDoseOnce() {
        return DoseOnce;
    }

    public String getDoseUnit() {
        return DoseUnit;
    }

    public String getEndDate() {
        return EndDate;
    }

    public String getExeDeptName() {
        return ExeDeptName;
    }

    public String getFrequency() {
        return Frequency;
    }

    public String getItemName() {
        return ItemName;
    }

    public String getOrderClass() {
        return OrderClass;
    }

    public String getSpecs() {
        return Specs;
    }

    public String getStat() {
        return Stat;
    }

    public String getType() {
        return Type;
    }

    public String getType2() {
        return Type2;
    }

    public String getUseName() {
        return UseName;
    }

    public void setBegDate(String BegDate) {
        this.BegDate = BegDate;
    }

    public void setDoseOnce(String DoseOnce) {
        this.DoseOnce = DoseOnce;
    }

    public void setDoseUnit(String DoseUnit) {
        this.DoseUnit = DoseUnit;
    }

    public void setEndDate(String EndDate) {
        this.EndDate = EndDate;
    }

    public void setExeDeptName(String ExeDeptName) {
        this.ExeDeptName = ExeDeptName;
    }

    public void setFrequency(String Frequency) {
        this.Frequency = Frequency;
    }

    public void setItemName(String ItemName) {
        this.ItemName = ItemName;
    }

    public void setOrderClass(String OrderClass) {
        this.OrderClass = OrderClass;
    }

    public void setSpecs(String Specs) {
        this.Specs = Specs;
    }

    public void setStat(String Stat) {
        this.Stat = Stat;
    }

    public void setType(String Type) {
        this.Type = Type;
    }

    public void setType2(String Type2) {
        this.Type2 = Type2;
    }

    public void setUseName(String UseName) {
        this.UseName = UseName;
    }
}
