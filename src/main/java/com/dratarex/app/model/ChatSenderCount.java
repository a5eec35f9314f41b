/*
 * Stores an integer count for a sender id and a sender type in the xUtils table chatmap; it has no
 * logic beyond its accessors.
 */
package com.dratarex.app.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "chatmap")
public class ChatSenderCount extends BaseEntity {
    /**
     * 发送者ID
     */
    @Column(name = "sender")
    private int sender;

    /**
     * 0:系统公告,11:4医生抢单提示,12:5时间提示,13:6收款成功提示,14:7阿姨到岗提示,15:8孕妇下单提示,16:9问诊提醒,17：10加入会诊,18:11会诊提醒,
     * 19:开始会诊
     */
    @Column(name = "sendertype")
    private int SenderType;
    /**
     * Starts at 0 in a new instance; setCount replaces the value rather than adding to it.
     */
    @Column(name = "count")
    private int count;

    public int getCount() {
        return count;
    }

    public int getSender() {
        return sender;
    }

    public int getSenderType() {
        return SenderType;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSender(int sender) {
        this.sender = sender;
    }

    public void setSenderType(int senderType) {
        SenderType = senderType;
    }
}
