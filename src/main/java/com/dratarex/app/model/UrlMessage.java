/*
 * Pair of a message text and a URL extending BaseEntity, both stored and returned as given.
 */
package com.dratarex.app.model;

public class UrlMessage extends BaseEntity {
    private String Message;
    private String Url;

    public String getMessage() {
        return Message;
    }

    public String getUrl() {
        return Url;
    }

    public void setMessage(String value) {
        this.Message = value;
    }

    public void setUrl(String value) {
        this.Url = value;
    }
}
