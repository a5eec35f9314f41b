/*
 * Bundles a list of ContentItem entries with a string DetailId and a FlupPlanItem Info into one
 * serializable body.
 */
package com.dratarex.app.model.flup.detail;

import com.dratarex.app.flup.model.ContentItem;
import com.dratarex.app.flup.model.FlupPlanItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PostContentsA implements Serializable {
    private List<ContentItem> Contents;
    private String DetailId;
    private FlupPlanItem Info;

    public List<ContentItem> getContents() {
        // When Contents is unset, an empty list is created on first read, so this getter never
        // returns null and items added to it stay here; Info has no such default and may be null.
        if (this.Contents == null) {
            this.Contents = new ArrayList();
        }
        return this.Contents;
    }

    public String getDetailId() {
        return this.DetailId;
    }

    public FlupPlanItem getInfo() {
        return this.Info;
    }

    public void setContents(List<ContentItem> contents) {
        this.Contents = contents;
    }

    public void setDetailId(String detailId) {
        this.DetailId = detailId;
    }

    public void setInfo(FlupPlanItem info) {
        this.Info = info;
    }
}
