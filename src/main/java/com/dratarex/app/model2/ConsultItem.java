/*
 * Pairs an int Id with a Name; getId and setId override the BaseEntity ones and use this class's
 * own Id field, so calls made through a BaseEntity reference reach it too.
 */
package com.dratarex.app.model2;

import com.dratarex.app.model.BaseEntity;

public class ConsultItem extends BaseEntity {
    private int Id;
    private String Name;

    @Override
    public int getId() {
        return Id;
    }

    @Override
    public void setId(int id) {
        Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }
}
