/*
 * Carries one chat message between a sender and a receiver, tied to a question id and a database
 * message id; the constructor fills all six fields at once, and setters can change any of them
 * later.
 */
package com.dratarex.model;

import java.io.Serializable;

/**
 * 聊天消息实体类
 */
public class ChatMessage implements Serializable {
    /** 数据库消息ID */
    private int dbMsgId;
    /** 问题ID */
    private int questionId;
    /** 发送人ID */
    private int sender;
    /** 接收人ID */
    private int receiver;
    /** 消息类型 */
    private int type;
    /** 消息内容 */
    private String message;

    /**
     * Parameter order matters: dbMsgId, questionId, sender, receiver and type are all int, so
     * swapping any two compiles but stores wrong values.
     */
    public ChatMessage(int dbMsgId, int questionId, int sender, int receiver, int type, String message) {
        this.dbMsgId = dbMsgId;
        this.questionId = questionId;
        this.sender = sender;
        this.receiver = receiver;
        this.type = type;
        this.message = message;
    }

    public int getDbMsgId() {
        return dbMsgId;
    }

    /**
     * Returns the content as given; no null or empty check is made.
     */
    public String getMessage() {
        return message;
    }

    public int getQuestionId() {
        return questionId;
    }

    public int getReceiver() {
        return receiver;
    }

    public int getSender() {
        return sender;
    }

    public int getType() {
        return type;
    }

    public void setDbMsgId(int dbMsgId) {
        this.dbMsgId = dbMsgId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public void setReceiver(int receiver) {
        this.receiver = receiver;
    }

    public void setSender(int sender) {
        this.sender = sender;
    }

    public void setType(int type) {
        this.type = type;
    }
}
