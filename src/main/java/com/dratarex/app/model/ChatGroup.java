/*
 * Stores one conversation entry per row in the xUtils table chatgroup. fromMessage builds an entry
 * from a ChatMessage, and callers then set the message count, own flag and sender type, which the
 * message does not supply. Each field is bound to a column by its @Column name, so renaming a Java
 * field leaves the schema alone but changing a name value changes the column the database expects.
 */
package com.dratarex.app.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Mapped by xUtils to the table chatgroup, a different table from the chat table that ChatMessage
 * uses.
 */
@Table(name = "chatgroup")
public class ChatGroup extends BaseEntity {
    @Column(name = "image")
    private String Image;
    @Column(name = "msgid")
    private int MsgId;
    /**
     * 发送者(医or病)Id
     */
    @Column(name = "sender")
    private int MsgSender;
    /**
     * 姓名
     */
    @Column(name = "msgsendname")
    private String MsgSendname;
    /**
     * 接受者ID/群组ID
     */
    @Column(name = "receiver")
    private int MsgReceiver;
    @Column(name = "msgreceivername")
    private String MsgReceivername;
    /**
     * 1:文字,2:语音,3:图片,4：文件,11:4医生抢单提示,
     * ,12:5时间提示,13:6收款成功提示,14:7阿姨到岗提示,15:8-孕妇下单提示 16:9问诊消息
     */
    @Column(name = "msgtype")
    private int MsgType;
    /**
     * 0：发送成功，1：发送失败，2：服务器收到，3：对方收到，-1:正在发送，
     */
    @Column(name = "msgstate")
    private int MsgState;
    /**
     * Held as a long; fromMessage copies it unchanged from the message.
     */
    @Column(name = "msgsendtime")
    private long MsgSendTime;
    @Column(name = "msgcontent")
    private String MsgContent;
    /**
     * fromMessage does not fill this, so it stays 0 until setMsgCount is called.
     */
    @Column(name = "msgcount")
    private int MsgCount;
    /**
     * Column own; it is read through isOwn, written through setIsOwn, and left false by
     * fromMessage.
     */
    @Column(name = "own")
    private boolean isOwn;
    /**
     * Left 0 by fromMessage even though ChatMessage has a SenderType, so callers must copy it
     * separately if they need it.
     */
    @Column(name = "sendertype")
    private int SenderType;

    /**
     * 转换聊天记录为会话
     */
    public static ChatGroup fromMessage(ChatMessage message){
       // Copies ten fields from the message, one by one, into a new entry. The message's
       // SenderType and Size are not carried over, and MsgCount, isOwn and SenderType keep their
       // defaults of 0, false and 0. A null message throws NullPointerException at the first
       // getter. The strings are shared references, which is harmless because String is immutable.
       ChatGroup chatGroup=new ChatGroup();
       chatGroup.setMsgId(message.getMsgId());
       chatGroup.setMsgSender(message.getMsgSender());
       chatGroup.setMsgSendname(message.getMsgSendname());
       chatGroup.setMsgReceiver(message.getMsgReceiver());
       chatGroup.setMsgReceivername(message.getMsgReceivername());
       chatGroup.setMsgType(message.getMsgType());
       chatGroup.setMsgState(message.getMsgState());
       chatGroup.setMsgSendTime(message.getMsgSendTime());
       chatGroup.setMsgContent(message.getMsgContent());
        // Each setter writes a different field, so the order of these copies does not affect the
        // result.
        chatGroup.setImage(message.getImage());
        return chatGroup;
    }

    public String getImage() {
        return Image;
    }

    public String getMsgContent() {
        return MsgContent;
    }

    public int getMsgCount() {
        return MsgCount;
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

    public long getMsgSendTime() {
        return MsgSendTime;
    }

    public int getMsgSender() {
        return MsgSender;
    }

    public String getMsgSendname() {
        return MsgSendname;
    }

    public int getMsgState() {
        return MsgState;
    }

    public int getMsgType() {
        return MsgType;
    }

    public int getSenderType() {
        return SenderType;
    }

    /**
     * Named after the field; the matching setter is setIsOwn, not setOwn.
     */
    public boolean isOwn() {
        return isOwn;
    }

    public void setImage(String image) {
        Image = image;
    }

    public void setIsOwn(boolean isOwn) {
        this.isOwn = isOwn;
    }

    public void setMsgContent(String msgContent) {
        MsgContent = msgContent;
    }

    public void setMsgCount(int msgCount) {
        MsgCount = msgCount;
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

    @Override
    public String toString() {
        // Prints all thirteen fields in declaration order; a null string prints as null inside the
        // quotes.
        return "ChatGroup{" +
                "Image='" + Image + '\'' +
                ", MsgId=" + MsgId +
                ", MsgSender=" + MsgSender +
                ", MsgSendname='" + MsgSendname + '\'' +
                ", MsgReceiver=" + MsgReceiver +
                ", MsgReceivername='" + MsgReceivername + '\'' +
                ", MsgType=" + MsgType +
                ", MsgState=" + MsgState +
                ", MsgSendTime=" + MsgSendTime +
                ", MsgContent='" + MsgContent + '\'' +
                ", MsgCount=" + MsgCount +
                ", isOwn=" + isOwn +
                ", SenderType=" + SenderType +
                '}';
    }
}
