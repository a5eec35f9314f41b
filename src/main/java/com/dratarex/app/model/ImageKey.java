/*
 * Serializable pair of two strings, an image and a key, stored and returned unchanged.
 */
package com.dratarex.app.model;

import java.io.Serializable;

public class ImageKey implements Serializable {
    private String Image;

    private String Key;

    public String getImage() {
        return Image;
    }

    public String getKey() {
        return Key;
    }

    public void setImage(String value) {
        this.Image = value;
    }

    public void setKey(String value) {
        this.Key = value;
    }
}
