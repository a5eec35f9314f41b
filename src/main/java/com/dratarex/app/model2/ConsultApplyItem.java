/*
 * Pairs a string Name with an int Value, with plain getters and setters and no checks on either.
 */
package com.dratarex.app.model2;

import java.io.Serializable;

public class ConsultApplyItem implements Serializable {
    private String Name;
    private int Value;

    public String getName() {
        return this.Name;
    }

    public int getValue() {
        return this.Value;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public void setValue(int value) {
        this.Value = value;
    }
}
