/*
 * Serializable description of one file for a preview list: path, name, type, size and a date
 * string, set and read through accessors with no validation.
 */
package com.dratarex.app.model;

import java.io.Serializable;

public class FilePreviewItem implements Serializable {
    private String date;

    private String fullPath;
    /**
     * fileSize is a long, so sizes beyond the int range still fit; it reads as 0 until set.
     */
    private long fileSize;

    private String name;
    private String fileType;

    public String getDate() {
        return date;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFileType() {
        return fileType;
    }

    public String getFullPath() {
        return fullPath;
    }

    public String getName() {
        return name;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Debug text lists all five fields under the label FilePreViewItem, with null strings shown as
     * null.
     */
    @Override
    public String toString() {
        return "FilePreViewItem{" +
                "date='" + date + '\'' +
                ", fullPath='" + fullPath + '\'' +
                ", fileSize=" + fileSize +
                ", name='" + name + '\'' +
                ", fileType='" + fileType + '\'' +
                '}';
    }
}
