/*
 * Carries the values of a plan to be saved: ids, codes, name, description and two int type codes,
 * all as mutable fields with plain accessors and no checks.
 */
package com.dratarex.app.model.flup.detail;

import java.io.Serializable;

/**
 * Description :保存所需Body
 */
public class SaveBody implements Serializable {
    /**
     * CreateId and PlanId are ints, so an unset id reads as 0 rather than null, while ItemId and
     * DoctCode are strings and read as null when unset.
     */
    private int CreateId;
    private String DoctCode;
    private String ItemId;
    private String PlanDesc;
    private int PlanId;
    private String PlanName;
    /**
     * PlanOpenType and PlanStartType are bare ints, and no set of allowed values is checked here.
     */
    private int PlanOpenType;
    private int PlanStartType;

    public int getCreateId() {
        return this.CreateId;
    }

    public String getDoctCode() {
        return this.DoctCode;
    }

    public String getItemId() {
        return this.ItemId;
    }

    public String getPlanDesc() {
        return this.PlanDesc;
    }

    public int getPlanId() {
        return this.PlanId;
    }

    public String getPlanName() {
        return this.PlanName;
    }

    public int getPlanOpenType() {
        return this.PlanOpenType;
    }

    public int getPlanStartType() {
        return this.PlanStartType;
    }

    public void setCreateId(int createId) {
        this.CreateId = createId;
    }

    public void setDoctCode(String doctCode) {
        this.DoctCode = doctCode;
    }

    public void setItemId(String itemId) {
        this.ItemId = itemId;
    }

    public void setPlanDesc(String planDesc) {
        this.PlanDesc = planDesc;
    }

    public void setPlanId(int planId) {
        this.PlanId = planId;
    }

    public void setPlanName(String planName) {
        this.PlanName = planName;
    }

    public void setPlanOpenType(int planOpenType) {
        this.PlanOpenType = planOpenType;
    }

    public void setPlanStartType(int planStartType) {
        this.PlanStartType = planStartType;
    }
}
