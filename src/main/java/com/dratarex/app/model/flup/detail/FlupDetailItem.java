/*
 * Holds the settings of one plan item: a CreateId, description text, an item id, a plan name and
 * two int type codes, each with a plain getter and setter.
 */
package com.dratarex.app.model.flup.detail;

import java.io.Serializable;

public class FlupDetailItem implements Serializable {
    private int CreateId;
    private String Desciption;
    /**
     * ItemId is held as a string, unlike the int fields, so no numeric check applies to it.
     */
    private String ItemId;
    /**
     * OpenStartType and PlanOpenType are bare ints with no allowed range enforced here; when unset
     * they read as 0.
     */
    private int OpenStartType;
    private String PlanName;
    private int PlanOpenType;

    public int getCreateId() {
        return this.CreateId;
    }

    public String getDesciption() {
        return this.Desciption;
    }

    public String getItemId() {
        return this.ItemId;
    }

    public int getOpenStartType() {
        return this.OpenStartType;
    }

    public String getPlanName() {
        return this.PlanName;
    }

    public int getPlanOpenType() {
        return this.PlanOpenType;
    }

    public void setCreateId(int createId) {
        this.CreateId = createId;
    }

    public void setDesciption(String desciption) {
        this.Desciption = desciption;
    }

    public void setItemId(String itemId) {
        this.ItemId = itemId;
    }

    public void setOpenStartType(int openStartType) {
        this.OpenStartType = openStartType;
    }

    public void setPlanName(String planName) {
        this.PlanName = planName;
    }

    public void setPlanOpenType(int planOpenType) {
        this.PlanOpenType = planOpenType;
    }
}
