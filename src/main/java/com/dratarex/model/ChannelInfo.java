package com.dratarex.model;

import java.io.Serializable;

/**
 * 频道信息实体类
 */
public class ChannelInfo implements Serializable {
    /** 频道名称 */
    public String channel;
    /** 发送人ID */
    public int sender;
    /** 发送人名称 */
    public String senderName;
    /** 频道类型 */
    public int type;

    /**
     * 构造函数
     * @param sender 发送人ID
     * @param senderName 发送人名称
     * @param type 频道类型
     * @param channel 频道名称
     */
    public ChannelInfo(int sender, String senderName, int type, String channel) {
        // The argument order is sender, senderName, type, channel, which differs from the field
        // order. The fields stay public and can be changed afterwards.
        this.sender = sender;
        this.senderName = senderName;
        this.type = type;
        this.channel = channel;
    }
}
