/*
 * Holds an int id, a text content and a list of string send types, with plain accessors.
 */
package com.dratarex.app.flup.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Description :SimpleBody类
 */
public class SimpleBody implements Serializable {
    private String Content;
    private int MedId;
    private List<String> SendType;

    public String getContent() {
        return this.Content;
    }

    public int getMedId() {
        return this.MedId;
    }

    public List<String> getSendType() {
        // A missing list is replaced by an empty one that is kept, so this getter never returns
        // null and entries added to the result stay in this body.
        if (this.SendType == null) {
            this.SendType = new ArrayList();
        }
        return this.SendType;
    }

    public void setContent(String content) {
        this.Content = content;
    }

    public void setMedId(int medId) {
        this.MedId = medId;
    }

    public void setSendType(List<String> sendType) {
        this.SendType = sendType;
    }
}
