/*
 * QuestionMessage holds one message in a question's thread: its type, a DoctUser value, message
 * id, state, text content, time, the question id it belongs to, a RegState value and a size. Every
 * field is a plain value with a getter and setter, and the id and group fields come from
 * BaseEntity.
 */
package com.dratarex.app.model;

public class QuestionMessage extends BaseEntity {
    private int MsgType;
    /**
     * DoctUser, MsgState and RegState are int codes passed through unchanged; nothing in this
     * class interprets them.
     */
    private int DoctUser;
    private int MsgId;
    private int MsgState;
    private String Content;
    private String MsgTime;
    /**
     * QuestionId links the message to its question; nothing here checks that such a question
     * exists.
     */
    private int QuestionId;
    private int RegState;
    /**
     * size is the only lowercase field here and is read and written through getSize and setSize.
     * Like the other int fields, it is 0 until set.
     */
    private int size;

    public String getContent() {
        return Content;
    }

    public int getDoctUser() {
        return DoctUser;
    }

    public int getMsgId() {
        return MsgId;
    }

    public int getMsgState() {
        return MsgState;
    }

    public String getMsgTime() {
        return MsgTime;
    }

    public int getMsgType() {
        return MsgType;
    }

    public int getQuestionId() {
        return QuestionId;
    }

    public int getRegState() {
        return RegState;
    }

    public int getSize() {
        return size;
    }

    public void setContent(String content) {
        Content = content;
    }

    public void setDoctUser(int doctUser) {
        DoctUser = doctUser;
    }

    public void setMsgId(int msgId) {
        MsgId = msgId;
    }

    public void setMsgState(int msgState) {
        MsgState = msgState;
    }

    public void setMsgTime(String msgTime) {
        MsgTime = msgTime;
    }

    public void setMsgType(int msgType) {
        MsgType = msgType;
    }

    public void setQuestionId(int questionId) {
        QuestionId = questionId;
    }

    public void setRegState(int regState) {
        RegState = regState;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
