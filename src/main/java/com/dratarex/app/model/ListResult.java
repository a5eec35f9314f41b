/*
 * Reply holder with a raw List and the fields D (int) and M (String); the list is untyped, so
 * readers must cast its elements.
 */
package com.dratarex.app.model;

import java.io.Serializable;
import java.util.List;

public class ListResult implements Serializable {
    private List A;
    private int D;
    private String M;

    public List getA() {
        return A;
    }

    public int getD() {
        return D;
    }

    public String getM() {
        return M;
    }

    public void setA(List list) {
        this.A = list;
    }

    public void setD(int d) {
        this.D = d;
    }

    public void setM(String m) {
        this.M = m;
    }
}
