/*
 * Maps one row of the local "friend" table through xUtils column annotations, holding who sent a
 * friend request, when, and the related message and application IDs.
 */
package com.dratarex.app.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * The database sees the table and column names in these annotations, not the Java field names.
 * Renaming a field leaves the mapping intact, but changing a name string changes which column it
 * binds to; messageId, for example, is stored as msgid.
 */
@Table(name = "friend")
public class FriendRequest extends BaseEntity {
    @Column(name = "apply")
    private int apply;  //申请ID
    @Column(name = "msgid")
    private int messageId; //消息ID
    /**
     * requestTime is an int column, so any time value stored here must fit in 32 bits.
     */
    @Column(name = "requesttime")
    private int requestTime; //请求时间
    @Column(name = "sender")
    private int sender;  //请求人ID
    @Column(name = "sendername")
    private String senderName; //请求人姓名
    @Column(name = "sendertype")
    private int senderType; //请求人的用户类型

    public int getApply() {
        return apply;
    }

    public int getMessageId() {
        return messageId;
    }

    public int getRequestTime() {
        return requestTime;
    }

    public int getSender() {
        return sender;
    }

    public String getSenderName() {
        return senderName;
    }

    public int getSenderType() {
        return senderType;
    }

    public void setApply(int apply) {
        this.apply = apply;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public void setRequestTime(int requestTime) {
        this.requestTime = requestTime;
    }

    public void setSender(int sender) {
        this.sender = sender;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setSenderType(int senderType) {
        this.senderType = senderType;
    }
}
