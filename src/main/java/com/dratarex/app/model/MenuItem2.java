/*
 * Holds a category id and a name, and implements Serializable directly so it can be passed
 * wherever a Serializable is expected.
 */
package com.dratarex.app.model;

import java.io.Serializable;

public class MenuItem2 implements Serializable {
    private int CategoryId;
    private String Name;

    public int getCategoryId() {
        return CategoryId;
    }

    public String getName() {
        return Name;
    }

    public void setCategoryId(int categoryId) {
        CategoryId = categoryId;
    }

    public void setName(String name) {
        Name = name;
    }

    @Override
    public String toString() {
        // The printed label is DYMenuItem, not the class name.
        return "DYMenuItem{" +
                "CategoryId=" + CategoryId +
                ", Name='" + Name + '\'' +
                '}';
    }
}
