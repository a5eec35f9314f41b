/*
 * Serializable summary of one post: id, member id, message text, the URL of its first image and
 * how many images it has.
 */
package com.dratarex.app.model;

import java.io.Serializable;

public class PostSummary implements Serializable {
    private String FirstImageUrl;
    private String Message;
    private int MemId;
    private int Id;
    /**
     * ImageCount is stored apart from FirstImageUrl and the class does not keep the two
     * consistent, so a count of 0 with a URL set is possible.
     */
    private int ImageCount;

    public String getFirstImageUrl() {
        return FirstImageUrl;
    }

    public int getId() {
        return Id;
    }

    public int getImageCount() {
        return ImageCount;
    }

    public int getMemId() {
        return MemId;
    }

    public String getMessage() {
        return Message;
    }

    public void setFirstImageUrl(String value) {
        this.FirstImageUrl = value;
    }

    public void setId(int value) {
        this.Id = value;
    }

    public void setImageCount(int value) {
        this.ImageCount = value;
    }

    public void setMemId(int value) {
        this.MemId = value;
    }

    public void setMessage(String value) {
        this.Message = value;
    }
}
