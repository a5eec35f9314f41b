/*
 * Pairs one OutpatientConfirmBill with the list of RecipeItem lines under it; both are stored by
 * reference, with no check that they belong together.
 */
package com.dratarex.app.model;

import java.util.List;

public class OutpatientConfirmGroup extends BaseEntity {
    private List<RecipeItem> ChildOutpatientConfirm;
    /**
     * Starts null, so getOutpatientConfirmGroup returns null until its setter is called.
     */
    private OutpatientConfirmBill outpatientConfirmGroup;

    public List<RecipeItem> getChildOutpatientConfirm() {
        return this.ChildOutpatientConfirm;
    }

    public OutpatientConfirmBill getOutpatientConfirmGroup() {
        return this.outpatientConfirmGroup;
    }

    public void setChildOutpatientConfirm(List<RecipeItem> childOutpatientConfirm) {
        this.ChildOutpatientConfirm = childOutpatientConfirm;
    }

    public void setOutpatientConfirmGroup(OutpatientConfirmBill outpatientConfirmBill) {
        this.outpatientConfirmGroup = outpatientConfirmBill;
    }
}
