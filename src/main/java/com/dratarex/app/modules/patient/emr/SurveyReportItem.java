/*
 * Plain data holder extending BaseEntity, with nine private fields that are each read and written
 * only through their own getter and setter, with no checks, plus a toString that prints all of
 * them.
 */
package com.dratarex.app.modules.patient.emr;

import com.dratarex.app.model.BaseEntity;

public class SurveyReportItem extends BaseEntity{
    private String ItemName;//	检查项目名称
    private String ItemNameEn;//	检查项目英文名称

    private String Mark;//	提示
    private String Method;//	方法

    private String ReferenceVal;//	参考值

    /**
     * Stored as a plain int with no range check, so the setter accepts any value.
     */
    private int ResiltFlag;//	结果标识 °↑↓

    /**
     * Has no comment of its own; like ResiltFlag it is 0 until set, since both are primitive ints.
     */
    private int Seq;
    private String Unit;//	单位
    /**
     * The result is kept as a String, so numeric and text results share this field and nothing is
     * parsed here.
     */
    private String Val;//	检查结果

    public String getItemName() {
        return ItemName;
    }

    public String getItemNameEn() {
        return ItemNameEn;
    }

    public String getMark() {
        return Mark;
    }

    public String getMethod() {
        return Method;
    }

    public String getReferenceVal() {
        return ReferenceVal;
    }

    public int getResiltFlag() {
        return ResiltFlag;
    }

    public int getSeq() {
        return Seq;
    }

    public String getUnit() {
        return Unit;
    }

    public String getVal() {
        return Val;
    }

    public void setItemName(String itemName) {
        ItemName = itemName;
    }

    public void setItemNameEn(String itemNameEn) {
        ItemNameEn = itemNameEn;
    }

    public void setMark(String mark) {
        Mark = mark;
    }

    public void setMethod(String method) {
        Method = method;
    }

    public void setReferenceVal(String referenceVal) {
        ReferenceVal = referenceVal;
    }

    public void setResiltFlag(int resiltFlag) {
        ResiltFlag = resiltFlag;
    }

    public void setSeq(int seq) {
        Seq = seq;
    }

    public void setUnit(String unit) {
        Unit = unit;
    }

    public void setVal(String val) {
        Val = val;
    }

    /**
     * Seq and ResiltFlag are printed first and unquoted; the seven String fields follow in single
     * quotes, and any that was never set prints as null.
     */
    @Override
    public String toString() {
        return "SurveyReportList{" +
                "Seq=" + Seq +
                ", ResiltFlag=" + ResiltFlag +
                ", ItemName='" + ItemName + '\'' +
                ", ItemNameEn='" + ItemNameEn + '\'' +
                ", Val='" + Val + '\'' +
                ", Unit='" + Unit + '\'' +
                ", ReferenceVal='" + ReferenceVal + '\'' +
                ", Mark='" + Mark + '\'' +
                ", Method='" + Method + '\'' +
                '}';
    }
}
