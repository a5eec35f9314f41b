/*
 * Mutable value/name pair with plain getters and setters and no checks; equals is not overridden,
 * so two instances compare by identity.
 */
package com.dratarex.app.model2;

import java.io.Serializable;

/**
 * 医保类型：value 为提交给服务器的类型编码，name 为显示的名称
 */
public class MedType implements Serializable {

    private int value;
    private String name;

    public int getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setName(String name) {
        this.name = name;
    }
}
