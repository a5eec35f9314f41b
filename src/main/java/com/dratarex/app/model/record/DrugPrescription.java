/*
 * Holds one prescription line as plain fields with getters, setters and a toString. Prices are
 * doubles and the other fields are strings stored exactly as set, with no parsing, unit conversion
 * or cross-checks between them.
 */
package com.dratarex.app.model.record;

import com.dratarex.app.model.BaseEntity;

/**
 * 处方
 */
public class DrugPrescription extends BaseEntity {
    /**
     * 每次用量
     */
    private String Dosage;
    /**
     * 单价
     */
    private double ItemPrice;
    /**
     * 总价
     */
    private double TotFee;

    private String ItemCode;

    private String ItemName;

    private String ItemSpec;
    /**
     *  开方日期
     */
    private String FeeDate;
    /**
     *  频率
     */

    private String Frequency;
    /**
     *   用法
     */
    private String Useage;
    /**
     *  每次用量单位
     */
    private String DosageUnit;
    /**
     * 备注
     */
    private String Mark;

    /**
     * Dosage is text and its unit is kept apart in DosageUnit, so a reader must combine both to
     * get a full amount, such as Dosage "0.5" with DosageUnit "g".
     */
    public String getDosage() {
        return Dosage;
    }

    public String getDosageUnit() {
        return DosageUnit;
    }

    public String getFeeDate() {
        return FeeDate;
    }

    public String getFrequency() {
        return Frequency;
    }

    public String getItemCode() {
        return ItemCode;
    }

    public String getItemName() {
        return ItemName;
    }

    /**
     * Returned exactly as set; nothing derives TotFee from ItemPrice, so the two agree only if the
     * caller sets them consistently.
     */
    public double getItemPrice() {
        return ItemPrice;
    }

    public String getItemSpec() {
        return ItemSpec;
    }

    public String getMark() {
        return Mark;
    }

    public double getTotFee() {
        return TotFee;
    }

    public String getUseage() {
        return Useage;
    }

    public void setDosage(String dosage) {
        Dosage = dosage;
    }

    public void setDosageUnit(String dosageUnit) {
        DosageUnit = dosageUnit;
    }

    public void setFeeDate(String feeDate) {
        FeeDate = feeDate;
    }

    public void setFrequency(String frequency) {
        Frequency = frequency;
    }

    public void setItemCode(String itemCode) {
        ItemCode = itemCode;
    }

    public void setItemName(String itemName) {
        ItemName = itemName;
    }

    public void setItemPrice(double itemPrice) {
        ItemPrice = itemPrice;
    }

    public void setItemSpec(String itemSpec) {
        ItemSpec = itemSpec;
    }

    public void setMark(String mark) {
        Mark = mark;
    }

    /**
     * Stores the total as given; a double cannot hold every decimal exactly, so amounts such as
     * 0.1 carry binary rounding.
     */
    public void setTotFee(double totFee) {
        TotFee = totFee;
    }

    public void setUseage(String useage) {
        Useage = useage;
    }

    /**
     * Prints every field, with doubles in Double.toString form, so a price of 3 shows as 3.0 and a
     * null string as 'null'.
     */
    @Override
    public String toString() {
        return "DrugPrescriptioin{" +
                "Dosage='" + Dosage + '\'' +
                ", ItemPrice=" + ItemPrice +
                ", TotFee=" + TotFee +
                ", ItemCode='" + ItemCode + '\'' +
                ", ItemName='" + ItemName + '\'' +
                ", ItemSpec='" + ItemSpec + '\'' +
                ", FeeDate='" + FeeDate + '\'' +
                ", Frequency='" + Frequency + '\'' +
                ", Useage='" + Useage + '\'' +
                ", DosageUnit='" + DosageUnit + '\'' +
                ", Mark='" + Mark + '\'' +
                '}';
    }
}
