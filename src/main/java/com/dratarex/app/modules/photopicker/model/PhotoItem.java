/*
 * Holds one picker entry as a serializable path, so it can travel in intent extras; a null path
 * stands for the camera tile, and equality and hashing both follow the path.
 */
package com.dratarex.app.modules.photopicker.model;

import java.io.Serializable;

/**
 * 图片选择器中的一张本机图片。两张图片路径相同即为同一张。
 */
public class PhotoItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String path;

    public PhotoItem() {
    }

    public PhotoItem(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PhotoItem)) {
            return false;
        }
        PhotoItem other = (PhotoItem) o;
        // Two items with null paths are equal, so camera tiles compare equal to each other.
        return path == null ? other.path == null : path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
