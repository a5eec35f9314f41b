/*
 * Adds a sort month, an earning date and a daily amount to the fields it inherits from
 * QuestionDetail. Both dates are kept as strings, so nothing here parses them or checks their
 * format.
 */
package com.dratarex.app.model;

public class EarningStatistics extends QuestionDetail {
    /**
     * 问题排序日期（月）
     */
    private String sortDate;
    /**
     * 问诊日期
     */
    private String earningDate;
    /**
     * 当日收益(可提现)
     */
    private double totalAmount;

    public String getEarningDate() {
        return earningDate;
    }

    public String getSortDate() {
        return sortDate;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public void setEarningDate(String earningDate) {
        this.earningDate = earningDate;
    }

    public void setSortDate(String sortDate) {
        this.sortDate = sortDate;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }
}
