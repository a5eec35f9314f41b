/*
 * Holds one message's full record: sender and receiver ids and names, content, image, send time,
 * state, type, sender type and size, plus an id kept apart from MsgId. Every accessor stores or
 * returns its value unchanged, and fields stay 0 or null until set.
 */
package com.dratarex.model;

import java.io.Serializable;

/**
 * 消息详情实体类
 */
public class MessageDetail implements Serializable {
    /** ID */
    private int id;
    /** 消息图片 */
    private String Image;
    /** 消息内容 */
    private String MsgContent;
    /** 消息ID */
    private int MsgId;
    /** 消息接收人ID */
    private int MsgReceiver;
    /** 消息接收人名称 */
    private String MsgReceivername;
    /** 消息发送时间 */
    private long MsgSendTime;
    /** 消息发送人ID */
    private int MsgSender;
    /** 消息发送人名称 */
    private String MsgSendname;
    /** 消息状态 */
    private int MsgState;
    /** 消息类型 */
    private int MsgType;
    /** 消息发送人类型 */
    private int SenderType;
    /** 大小 */
    private int Size;

    /**
     * id and MsgId are distinct fields; getId returns id, not the message id held in MsgId.
     */
    public int getId() {
        return id;
    }

    public String getImage() {
        return Image;
    }

    public String getMsgContent() {
        return MsgContent;
    }

    public int getMsgId() {
        return MsgId;
    }

    public int getMsgReceiver() {
        return MsgReceiver;
    }

    public String getMsgReceivername() {
        return MsgReceivername;
    }

    /**
     * Send time is the only long field here; the class fixes no unit for it.
     */
    public long getMsgSendTime() {
        return MsgSendTime;
    }

    public int getMsgSender() {
        return MsgSender;
    }

    public String getMsgSendname() {
        return MsgSendname;
    }

    /**
     * MsgState, MsgType and SenderType are plain ints; the class defines no allowed values and
     * does not check them.
     */
    public int getMsgState() {
        return MsgState;
    }

    public int getMsgType() {
        return MsgType;
    }

    public int getSenderType() {
        return SenderType;
    }

    public int getSize() {
        return Size;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImage(String image) {
        Image = image;
    }

    public void setMsgContent(String msgContent) {
        MsgContent = msgContent;
    }

    public void setMsgId(int msgId) {
        MsgId = msgId;
    }

    public void setMsgReceiver(int msgReceiver) {
        MsgReceiver = msgReceiver;
    }

    public void setMsgReceivername(String msgReceivername) {
        MsgReceivername = msgReceivername;
    }

    public void setMsgSendTime(long msgSendTime) {
        MsgSendTime = msgSendTime;
    }

    public void setMsgSender(int msgSender) {
        MsgSender = msgSender;
    }

    public void setMsgSendname(String msgSendname) {
        MsgSendname = msgSendname;
    }

    public void setMsgState(int msgState) {
        MsgState = msgState;
    }

    public void setMsgType(int msgType) {
        MsgType = msgType;
    }

    public void setSenderType(int senderType) {
        SenderType = senderType;
    }

    /**
     * Stores the size unchanged; negative values are not rejected.
     */
    public void setSize(int size) {
        Size = size;
    }
}
