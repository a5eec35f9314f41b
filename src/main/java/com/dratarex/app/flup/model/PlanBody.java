/*
 * Groups a plan id, an int type, a list of FlupPlanItem details and a list of integer ids into one
 * serializable body with plain accessors.
 */
package com.dratarex.app.flup.model;

import java.io.Serializable;
import java.util.List;

/**
 * Description :计划body
 */
public class PlanBody implements Serializable {
    /**
     * The list getters return the stored references, possibly null, so changes made through a
     * returned list show up in this body.
     */
    private List<FlupPlanItem> details;
    private List<Integer> ids;
    private int planId;
    private int type;

    public List<FlupPlanItem> getDetails() {
        return this.details;
    }

    public List<Integer> getIds() {
        return this.ids;
    }

    public int getPlanId() {
        return this.planId;
    }

    public int getType() {
        return this.type;
    }

    public void setDetails(List<FlupPlanItem> details) {
        this.details = details;
    }

    public void setIds(List<Integer> ids) {
        this.ids = ids;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public void setType(int type) {
        this.type = type;
    }
}
