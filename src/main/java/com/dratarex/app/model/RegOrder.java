/*
 * Serializable record of one registration order: trade number, card number, date, fee, type,
 * member and doctor names, the booking time-slot name and a schema code.
 */
package com.dratarex.app.model;

import java.io.Serializable;

public class RegOrder implements Serializable {
    private String TradeNo;
    private String CardNo;
    /**
     * Date is text and is not parsed here.
     */
    private String Date;
    /**
     * RegFee is a double stored as given with no rounding, so format it before display.
     */
    private double RegFee;
    /**
     * Type is a bare int code with no constants or checks in this class.
     */
    private int Type;

    private String MemberName;
    private String BookTimeTypeName;

    private String DoctName;
    private String SchemaCode;

    public String getBookTimeTypeName() {
        return BookTimeTypeName;
    }

    public String getCardNo() {
        return CardNo;
    }

    public String getDate() {
        return Date;
    }

    public String getDoctName() {
        return DoctName;
    }

    public String getMemberName() {
        return MemberName;
    }

    public double getRegFee() {
        return RegFee;
    }

    public String getSchemaCode() {
        return SchemaCode;
    }

    public String getTradeNo() {
        return TradeNo;
    }

    public int getType() {
        return Type;
    }

    public void setBookTimeTypeName(String value) {
        this.BookTimeTypeName = value;
    }

    public void setCardNo(String value) {
        this.CardNo = value;
    }

    public void setDate(String value) {
        this.Date = value;
    }

    public void setDoctName(String value) {
        this.DoctName = value;
    }

    public void setMemberName(String value) {
        this.MemberName = value;
    }

    public void setRegFee(double value) {
        this.RegFee = value;
    }

    public void setSchemaCode(String value) {
        this.SchemaCode = value;
    }

    public void setTradeNo(String value) {
        this.TradeNo = value;
    }

    public void setType(int value) {
        this.Type = value;
    }
}
