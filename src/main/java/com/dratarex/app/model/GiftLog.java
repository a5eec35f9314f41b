/*
 * Record of one gift log entry extending BaseEntity: log id and type, the gift id and amount, the
 * user id, and a time and remark kept as text.
 */
package com.dratarex.app.model;

public class GiftLog extends BaseEntity {
    private int LogId;

    private int LogType;
    /**
     * GiftId is a bare int; the class holds no GiftItem reference, so matching ids is left to the
     * caller.
     */
    private int GiftId;
    private int Amount;
    private int UserId;

    private String LogTime;
    private String Remark;


    public int getAmount() {
        return Amount;
    }

    public int getGiftId() {
        return GiftId;
    }

    public int getLogId() {
        return LogId;
    }

    public String getLogTime() {
        return LogTime;
    }

    public int getLogType() {
        return LogType;
    }

    public String getRemark() {
        return Remark;
    }

    public int getUserId() {
        return UserId;
    }

    public void setAmount(int value) {
        this.Amount = value;
    }

    public void setGiftId(int value) {
        this.GiftId = value;
    }

    public void setLogId(int value) {
        this.LogId = value;
    }

    public void setLogTime(String value) {
        this.LogTime = value;
    }

    public void setLogType(int value) {
        this.LogType = value;
    }

    public void setRemark(String value) {
        this.Remark = value;
    }

    public void setUserId(int value) {
        this.UserId = value;
    }
}
