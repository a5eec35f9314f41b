/*
 * Stores one chat message per row in the xUtils table chat, with columns for sender, receiver,
 * names, type, state, send time, content, image, size and sender type. ChatGroup.fromMessage reads
 * ten of these fields to build a conversation entry and leaves Size and SenderType behind. The
 * nested EventCode class holds integer codes that are not part of the table.
 */
package com.dratarex.app.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "chat")
public class ChatMessage extends BaseEntity {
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
     * 1:文字,2:语音,3:图片,4：文件,11:3医生抢单提示,12:4时间提示,13:5收款成功提示,14:6阿姨到岗提示,15:7-孕妇下单提示16:8问诊消息；9：不能含有文件,11:10 提醒加入会诊
     */
    @Column(name = "msgtype")
    private int MsgType;
    /**
     * 0：发送成功，1：发送失败，2：服务器收到，3：对方收到，-1:正在发送，4：已读
     */
    @Column(name = "msgstate")
    private int MsgState;
    @Column(name = "msgsendtime")
    private long MsgSendTime;
    @Column(name = "msgcontent")
    private String MsgContent;
    /**
     * Column size; ChatGroup has no matching field, so this value is lost when a message becomes a
     * conversation entry.
     */
    @Column(name = "size")
    private int Size;
    /**
     * ChatGroup.fromMessage does not copy this field.
     */
    @Column(name = "sendertype")
    private int SenderType;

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

    public int getSize() {
        return Size;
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

    public void setSize(int size) {
        Size = size;
    }

    /**
     * Holds thirteen distinct codes, 0 through 12, one for each field. The fields are static but
     * not final, so they are not compile-time constants: they cannot be used as switch case
     * labels, and any code can reassign them at run time.
     */
    public static class EventCode {
        public static int onReceivedArray = 0;
        public static int onArrived = 1;
        public static int onConnectStateChanged = 2;
        public static int onAccept = 3;
        public static int onApplyFriend = 4;
        // 5不加到消息队列
        public static int onAccepsAIDL = 5;
        // 6刷新好友列表
        public static int onApplyFriendAIDL = 6;
        // 7不加到消息队列
        public static int onSendSimpleAIDL = 7;
        // 8发现模块提问提示
        public static int onReceivedAskArray = 8;
        //9邀请医生转诊
        public static int onApplyReferral = 9;
        //10收到问诊消息
        public static int onApplyConsultation = 10;
        /**
         * Codes 11 and 12 continue the sequence; a new code should take the next unused value, 13,
         * so that no two codes collide.
         */
        public static int onReconnect = 11;
        public static int onSystemInfo = 12;
    }
}
