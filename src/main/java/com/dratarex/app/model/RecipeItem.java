/*
 * One line of a recipe or bill: department, item and name strings, a key, a unit price, a
 * quantity, a recipe number and a total cost.
 */
package com.dratarex.app.model;

public class RecipeItem extends BaseEntity {
    private String DeptName;
    private String ItemName;
    /**
     * Key is a plain String; nothing here makes it unique.
     */
    private String Key;
    private String Name;
    /**
     * TotCost is stored apart from Price and Qty and is never computed from them here. A caller
     * setting Price 2.5 and Qty 4 must also set TotCost to 10.0 itself.
     */
    private double Price;
    private int Qty;
    private String RecipeNo;
    private double TotCost;

    public String getDeptName() {
        return this.DeptName;
    }

    public String getItemName() {
        return this.ItemName;
    }

    public String getKey() {
        return this.Key;
    }

    public String getName() {
        return this.Name;
    }

    public double getPrice() {
        return this.Price;
    }

    public int getQty() {
        return this.Qty;
    }

    public String getRecipeNo() {
        return this.RecipeNo;
    }

    public double getTotCost() {
        return this.TotCost;
    }

    public void setDeptName(String deptName) {
        this.DeptName = deptName;
    }

    public void setItemName(String itemName) {
        this.ItemName = itemName;
    }

    public void setKey(String key) {
        this.Key = key;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public void setPrice(double price) {
        this.Price = price;
    }

    public void setQty(int qty) {
        this.Qty = qty;
    }

    public void setRecipeNo(String recipeno) {
        this.RecipeNo = recipeno;
    }

    public void setTotCost(double totCost) {
        this.TotCost = totCost;
    }
}
