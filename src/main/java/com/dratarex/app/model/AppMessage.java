/*
 * Serializable holder that pairs an int type code with a content string; the class only stores and
 * returns both values and checks neither.
 */
package com.dratarex.app.model;

import java.io.Serializable;

public class AppMessage implements Serializable {
    private int AppType;
    private String Content;

    public int getAppType() {
        return AppType;
    }

    public String getContent() {
        return Content;
    }

    public void setAppType(int value) {
        this.AppType = value;
    }

    public void setContent(String value) {
        this.Content = value;
    }
}
