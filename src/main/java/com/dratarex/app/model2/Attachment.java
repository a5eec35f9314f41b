/*
 * Describes one attachment carrying an int RecordId, with id, name, time, URL, description,
 * remark, size and sort order, and extends BaseEntity.
 */
package com.dratarex.app.model2;

import com.dratarex.app.model.BaseEntity;

public class Attachment extends BaseEntity {
    private int AttachId;
    private String AttachName;
    /**
     * AttachTime is stored as a plain string, with no date parsing or format check here.
     */
    private String AttachTime;
    private String AttachUrl;
    private String Description;
    private int RecordId;
    private String Remark;
    /**
     * Size is a string, not a number, so it holds whatever text was set and cannot be summed or
     * compared numerically without parsing.
     */
    private String Size;
    /**
     * Sort is an int that reads 0 when unset, and this class does not order attachments by it.
     */
    private int Sort;

    public int getAttachId() {
        return this.AttachId;
    }

    public String getAttachName() {
        return this.AttachName;
    }

    public String getAttachTime() {
        return this.AttachTime;
    }

    public String getAttachUrl() {
        return this.AttachUrl;
    }

    public String getDescription() {
        return this.Description;
    }

    public int getRecordId() {
        return this.RecordId;
    }

    public String getRemark() {
        return this.Remark;
    }

    public String getSize() {
        return this.Size;
    }

    public int getSort() {
        return this.Sort;
    }

    public void setAttachId(int attachId) {
        this.AttachId = attachId;
    }

    public void setAttachName(String attachName) {
        this.AttachName = attachName;
    }

    public void setAttachTime(String attachTime) {
        this.AttachTime = attachTime;
    }

    public void setAttachUrl(String attachUrl) {
        this.AttachUrl = attachUrl;
    }

    public void setDescription(String description) {
        this.Description = description;
    }

    public void setRecordId(int recordId) {
        this.RecordId = recordId;
    }

    public void setRemark(String remark) {
        this.Remark = remark;
    }

    public void setSize(String size) {
        this.Size = size;
    }

    public void setSort(int sort) {
        this.Sort = sort;
    }
}
