/*
 * One outpatient bill: bill number, item count, patient name, sub-department, total cost, and a
 * selected flag.
 */
package com.dratarex.app.model;

public class OutpatientConfirmBill extends BaseEntity {
    private String BillNo;
    private int Count;
    private String PatientName;
    /**
     * The getter uses the isSelected form. The flag starts false until setSelected(true) is
     * called.
     */
    private boolean Selected;
    private String SubDept;
    /**
     * TotalCost is a double, so a sum such as 0.1 + 0.2 gives 0.30000000000000004; round before
     * showing or comparing it.
     */
    private double TotalCost;

    public String getBillNo() {
        return this.BillNo;
    }

    public int getCount() {
        return this.Count;
    }

    public String getPatientName() {
        return this.PatientName;
    }

    public String getSubDept() {
        return this.SubDept;
    }

    public double getTotalCost() {
        return this.TotalCost;
    }

    public boolean isSelected() {
        return this.Selected;
    }

    public void setBillNo(String billNo) {
        this.BillNo = billNo;
    }

    public void setCount(int count) {
        this.Count = count;
    }

    public void setPatientName(String patientName) {
        this.PatientName = patientName;
    }

    public void setSelected(boolean selected) {
        this.Selected = selected;
    }

    public void setSubDept(String subDept) {
        this.SubDept = subDept;
    }

    public void setTotalCost(double totalCost) {
        this.TotalCost = totalCost;
    }
}
