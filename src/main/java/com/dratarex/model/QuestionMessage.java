package com.dratarex.model;

import java.io.Serializable;

/**
 * 问题消息实体类
 */
public class QuestionMessage implements Serializable {
    /** 问题ID */
    private int questionId;
    /** 发送人ID */
    private int sender;
    /** 发送人类型 */
    private int senderType;
    /** 发送人名称 */
    private String senderName;
    /** 消息ID */
    private int messageId;
    /** 时间戳 */
    private long timestamp;
    /** 消息类型 */
    private int type;
    /** 消息内容 */
    private String message;

    /**
     * 构造函数
     * @param questionId 问题ID
     * @param sender 发送人ID
     * @param senderType 发送人类型
     * @param senderName 发送人名称
     * @param messageId 消息ID
     * @param timestamp 时间戳
     * @param type 消息类型
     * @param message 消息内容
     */
    public QuestionMessage(int questionId, int sender, int senderType, String senderName, int messageId, long timestamp, int type, String message) {
        // The four int parameters questionId, sender, senderType and messageId are split only by
        // senderName. Swapping any of them compiles silently. ImEventListener.onAskMessageReceived
        // takes the same order.
        this.questionId = questionId;
        this.sender = sender;
        this.senderType = senderType;
        this.senderName = senderName;
        this.messageId = messageId;
        this.timestamp = timestamp;
        this.type = type;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public int getMessageId() {
        return messageId;
    }

    public int getQuestionId() {
        return questionId;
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

    /**
     * The timestamp is kept as a long. Narrowing it to int would overflow for large values.
     */
    public long getTimestamp() {
        return timestamp;
    }

    public int getType() {
        return type;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * messageId and questionId stay mutable, so the constructor values are not fixed.
     */
    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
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

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(int type) {
        this.type = type;
    }
}
