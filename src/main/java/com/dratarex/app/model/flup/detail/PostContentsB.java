/*
 * Bundles a list of ContentItemB entries, a FlupPlanDetail Info, a DoctCode string and an int
 * PntPlanId into one serializable body.
 */
package com.dratarex.app.model.flup.detail;

import com.dratarex.app.flup.model.ContentItemB;
import com.dratarex.app.flup.model.FlupPlanDetail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Description :上传类型B计划
 */
public class PostContentsB implements Serializable {
    private List<ContentItemB> Contents;
    private String DoctCode;
    private FlupPlanDetail Info;
    private int PntPlanId;

    public List<ContentItemB> getContents() {
        // Returns a stored empty list when none is set, so callers can append contents without a
        // null check.
        if (this.Contents == null) {
            this.Contents = new ArrayList();
        }
        return this.Contents;
    }

    public String getDoctCode() {
        return this.DoctCode;
    }

    public FlupPlanDetail getInfo() {
        // Info is also created on first read with the FlupPlanDetail no-argument constructor and
        // kept, so fields set on the returned object change this body.
        if (this.Info == null) {
            this.Info = new FlupPlanDetail();
        }
        return this.Info;
    }

    public int getPntPlanId() {
        return this.PntPlanId;
    }

    public void setContents(List<ContentItemB> contents) {
        this.Contents = contents;
    }

    public void setDoctCode(String doctCode) {
        this.DoctCode = doctCode;
    }

    public void setInfo(FlupPlanDetail info) {
        this.Info = info;
    }

    public void setPntPlanId(int pntPlanId) {
        this.PntPlanId = pntPlanId;
    }
}
