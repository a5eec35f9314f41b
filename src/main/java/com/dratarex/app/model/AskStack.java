/*
 * Stores one row of the "askstack" table: an id column plus count, sysId, questionId and source
 * integers. Unlike most models here it implements Serializable directly instead of extending
 * BaseEntity, so it declares its own id and has no group fields.
 */
package com.dratarex.app.model;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 聊天提问事件栈
 */
@Table(name = "askstack")
public class AskStack implements Serializable {
    /**
     * Declared here because this class does not inherit BaseEntity's id; isId marks it as the
     * table's id column.
     */
    @Column(name = "id", isId = true)
    private int id;

    /**
     * Primitive int fields start at 0 on a new instance, so an unset count cannot be told apart
     * from a count of zero.
     */
    @Column(name = "count")
    private int count;

    @Column(name = "sysid")
    private int sysId;

    @Column(name = "questionid")
    private int questionId;

    @Column(name = "source")
    private int source;

    public int getCount() {
        return count;
    }

    public int getId() {
        return id;
    }

    public int getQuestionId() {
        return questionId;
    }

    public int getSource() {
        return source;
    }

    public int getSysId() {
        return sysId;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setSysId(int sysId) {
        this.sysId = sysId;
    }
}
