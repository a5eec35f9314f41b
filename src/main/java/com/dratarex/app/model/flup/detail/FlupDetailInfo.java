/*
 * Extends FollowUpDetail with an int InfoId and two date strings, MedIndate and MedOutdate, which
 * are kept as unparsed text.
 */
package com.dratarex.app.model.flup.detail;

import com.dratarex.app.flup.model.FollowUpDetail;

/**
 * Description :B反显数据
 */
public class FlupDetailInfo extends FollowUpDetail {
    /**
     * These fields are public, so they can be read and written directly as well as through the
     * accessors below.
     */
    public int InfoId;
    public String MedIndate;
    public String MedOutdate;

    public int getInfoId() {
        return this.InfoId;
    }

    public String getMedIndate() {
        return this.MedIndate;
    }

    public String getMedOutdate() {
        return this.MedOutdate;
    }

    public void setInfoId(int infoId) {
        this.InfoId = infoId;
    }

    public void setMedIndate(String medIndate) {
        this.MedIndate = medIndate;
    }

    public void setMedOutdate(String medOutdate) {
        this.MedOutdate = medOutdate;
    }
}
