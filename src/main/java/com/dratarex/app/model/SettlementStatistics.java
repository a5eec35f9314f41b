/*
 * Holds settlement figures: a total, a count, a current-month value, a pending-settlement value,
 * the number of refunded questions and a refund rate. Only Total is a double; every other field is
 * an int.
 */
package com.dratarex.app.model;

public class SettlementStatistics extends BaseEntity {
    private double Total;
    private int Count;
    /**
     * 本月
     */
    private int CurrentMonth;
    /**
     * 待结算
     */
    private int DisSettlement;
    /**
     * 退款的问题数
     */
    private int RefundCount;
    /**
     * 退款率 百分制
     */
    private int RefundRate;

    public int getCount() {
        return Count;
    }

    public int getCurrentMonth() {
        return CurrentMonth;
    }

    public int getDisSettlement() {
        return DisSettlement;
    }

    public int getRefundCount() {
        return RefundCount;
    }

    public int getRefundRate() {
        return RefundRate;
    }

    public double getTotal() {
        return Total;
    }

    public void setCount(int count) {
        Count = count;
    }

    public void setCurrentMonth(int currentMonth) {
        CurrentMonth = currentMonth;
    }

    public void setDisSettlement(int disSettlement) {
        DisSettlement = disSettlement;
    }

    public void setRefundCount(int refundCount) {
        RefundCount = refundCount;
    }

    /**
     * The rate is a whole-number percentage, so 12 means 12 percent; this int field cannot hold a
     * fraction.
     */
    public void setRefundRate(int refundRate) {
        RefundRate = refundRate;
    }

    public void setTotal(double total) {
        Total = total;
    }
}
