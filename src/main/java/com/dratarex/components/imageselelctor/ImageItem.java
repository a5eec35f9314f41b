/*
 * Serializable record for one picture in the selector: a path, a description, a checked flag, an
 * id, and whether it is the "add" placeholder cell instead of a real image. It has plain getters
 * and setters only, with no validation.
 */
package com.dratarex.components.imageselelctor;

import java.io.Serializable;

/**
 * 图片选择器中的一张图：路径（本地文件或网址）、描述、是否选中；isAddTag为true的是末尾的“添加”格
 */
public class ImageItem implements Serializable {

    private int imgId;
    private String path;
    private String disc;
    /**
     * ImageSelectorView skips items with this flag both when taking data in and when handing the
     * list out.
     */
    private boolean isAddTag;
    private boolean isChecked;

    public int getImgId() {
        return imgId;
    }

    public void setImgId(int imgId) {
        this.imgId = imgId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDisc() {
        return disc;
    }

    public void setDisc(String disc) {
        this.disc = disc;
    }

    public boolean isAddTag() {
        return isAddTag;
    }

    public void setIsAddTag(boolean isAddTag) {
        this.isAddTag = isAddTag;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
