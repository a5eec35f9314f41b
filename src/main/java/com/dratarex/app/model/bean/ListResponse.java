/*
 * Wraps a reply of a success flag and an untyped list. Callers must cast each element, and data
 * stays null until it is set.
 */
package com.dratarex.app.model.bean;

import java.io.Serializable;
import java.util.List;

public class ListResponse implements Serializable {
    private boolean succeed;
    private List<Object> data;

    public List<Object> getData() {
        return data;
    }

    public boolean isSucceed() {
        return succeed;
    }

    public void setData(List<Object> value) {
        this.data = value;
    }

    public void setSucceed(boolean value) {
        this.succeed = value;
    }
}
