/*
 * One lecture category entry with an ID, a name and a sort order; it is serializable and printed
 * by toString.
 */
package com.dratarex.app.model;

import java.io.Serializable;

public class LectureMenuItem implements Serializable {
    private int ClassId;
    private String ClassName;
    private int OrderNumber;

    public int getClassId() {
        return ClassId;
    }

    public String getClassName() {
        return ClassName;
    }

    public int getOrderNumber() {
        return OrderNumber;
    }

    /**
     * The parameters share the field names, so the this. prefix is what makes each setter assign
     * the field; without it the parameter would be assigned to itself.
     */
    public void setClassId(int ClassId) {
        this.ClassId = ClassId;
    }

    public void setClassName(String ClassName) {
        this.ClassName = ClassName;
    }

    public void setOrderNumber(int OrderNumber) {
        this.OrderNumber = OrderNumber;
    }

    @Override
    public String toString() {
        return "LectureMenuItem{" +
                "ClassId=" + ClassId +
                ", ClassName='" + ClassName + '\'' +
                ", OrderNumber=" + OrderNumber +
                '}';
    }
}
