/*
 * Describes one education article category: an int id, a name, the IsDeptShared flag and an int
 * order number, each with a plain getter and setter.
 */
package com.dratarex.app.model.flup.category;

import java.io.Serializable;

/**
 * Description :宣教文章分类
 */
public class EducationCategory implements Serializable {
    private int CategoryId;
    private String CategoryName;
    private boolean IsDeptShared;
    private int OrderNo;

    public int getCategoryId() {
        return this.CategoryId;
    }

    public String getCategoryName() {
        return this.CategoryName;
    }

    /**
     * OrderNo is only stored here; no comparison or sorting by it happens in this class.
     */
    public int getOrderNo() {
        return this.OrderNo;
    }

    public boolean isDeptShared() {
        return this.IsDeptShared;
    }

    public void setCategoryId(int categoryId) {
        this.CategoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.CategoryName = categoryName;
    }

    public void setDeptShared(boolean deptShared) {
        this.IsDeptShared = deptShared;
    }

    public void setOrderNo(int orderNo) {
        this.OrderNo = orderNo;
    }
}
