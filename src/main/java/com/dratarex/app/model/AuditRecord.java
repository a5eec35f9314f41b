/*
 * Holds one audit entry: its own AuditId, a reason, an audit time string, a numeric Type and the
 * InfoId it refers to, on top of BaseEntity's id and group fields.
 */
package com.dratarex.app.model;

public class AuditRecord extends BaseEntity {
    private int AuditId;
    private String Reason;
    private String AuditTime;
    /**
     * Type is an integer code that nothing in this class interprets.
     */
    private int Type;
    private int InfoId;

    public int getAuditId() {
        return AuditId;
    }

    public String getAuditTime() {
        return AuditTime;
    }

    public int getInfoId() {
        return InfoId;
    }

    public String getReason() {
        return Reason;
    }

    public int getType() {
        return Type;
    }

    public void setAuditId(int auditId) {
        AuditId = auditId;
    }

    public void setAuditTime(String auditTime) {
        AuditTime = auditTime;
    }

    public void setInfoId(int infoId) {
        InfoId = infoId;
    }

    public void setReason(String reason) {
        Reason = reason;
    }

    public void setType(int type) {
        Type = type;
    }

    @Override
    public String toString() {
        // Prints only the five own fields under the label "Audit", leaving out the inherited ones.
        // Reason and AuditTime are quoted and print as 'null' when unset.
        return "Audit{" +
                "AuditId=" + AuditId +
                ", Reason='" + Reason + '\'' +
                ", AuditTime='" + AuditTime + '\'' +
                ", Type=" + Type +
                ", InfoId=" + InfoId +
                '}';
    }
}
