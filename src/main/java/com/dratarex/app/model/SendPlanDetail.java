/*
 * One line of a send plan extending BaseEntity: detail id, category name, plan content and send
 * frequency.
 */
package com.dratarex.app.model;

public class SendPlanDetail extends BaseEntity {

    private String CategoryName;

    private int DetailId;

    private String PlanContent;
    /**
     * SendFrequency is kept as a String, so it is shown or compared as text; this class does not
     * parse it into a number.
     */
    private String SendFrequency;

    public String getCategoryName() {
        return CategoryName;
    }

    public int getDetailId() {
        return DetailId;
    }

    public String getPlanContent() {
        return PlanContent;
    }

    public String getSendFrequency() {
        return SendFrequency;
    }

    public void setCategoryName(String value) {
        this.CategoryName = value;
    }

    public void setDetailId(int value) {
        this.DetailId = value;
    }

    public void setPlanContent(String value) {
        this.PlanContent = value;
    }

    public void setSendFrequency(String value) {
        this.SendFrequency = value;
    }
}
