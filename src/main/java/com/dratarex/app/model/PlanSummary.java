/*
 * Summary row for a plan extending BaseEntity: plan id and name plus a count, which is a plain int
 * that this class stores but does not compute.
 */
package com.dratarex.app.model;

public class PlanSummary extends BaseEntity {
    private int count;

    private int PlanId;

    private String PlanName;

    public int getCount() {
        return count;
    }

    public int getPlanId() {
        return PlanId;
    }

    public String getPlanName() {
        return PlanName;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setPlanId(int value) {
        this.PlanId = value;
    }

    public void setPlanName(String value) {
        this.PlanName = value;
    }
}
