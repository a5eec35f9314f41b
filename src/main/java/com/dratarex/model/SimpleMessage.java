/*
 * Carries a short message: sender, message id, receiver id, text and type. The no-argument
 * constructor leaves ints at 0 and msg null for filling through setters; the five-argument one
 * sets all fields at once.
 */
package com.dratarex.model;

import java.io.Serializable;

public class SimpleMessage implements Serializable {

    private int sender;
    private int id;
    private int receiverId;
    private String msg;
    private int msgType;

    public SimpleMessage (){}

    /**
     * Order is sender, id, receiverId, msg, msgType; the first three are ints, so swapping them
     * compiles but stores wrong values.
     */
    public SimpleMessage(int sender, int id, int receiverId, String msg, int msgType) {
        this.sender = sender;
        this.id = id;
        this.receiverId = receiverId;
        this.msg = msg;
        this.msgType = msgType;
    }

    public int getId() {
        return id;
    }

    public String getMsg() {
        return msg;
    }

    public int getMsgType() {
        return msgType;
    }

    public int getReceiverId() {
        return receiverId;
    }

    public int getSender() {
        return sender;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setReceiverId(int receiverId) {
        this.receiverId = receiverId;
    }

    public void setSender(int sender) {
        this.sender = sender;
    }
}
