/*
 * Pairs a String id with a String name and implements Serializable, so instances can be written
 * with Java serialization, for example as a Bundle extra.
 */
package com.dratarex.app.model;

import java.io.Serializable;

/**
 * 功能：选择项
 */
public class ItemPair implements Serializable {
    private String ItemId;
    private String ItemName;

    public String getItemId() {
        return ItemId;
    }

    public String getItemName() {
        return ItemName;
    }

    public void setItemId(String ItemId) {
        this.ItemId = ItemId;
    }

    public void setItemName(String ItemName) {
        this.ItemName = ItemName;
    }
}
