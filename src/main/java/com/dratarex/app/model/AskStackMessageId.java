/*
 * Maps one row of the "askstackmsgids" table: its own id column plus a message id. The field msgId
 * is stored under the column name messageid, so SQL-level queries must use that name.
 */
package com.dratarex.app.model;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "askstackmsgids")
public class AskStackMessageId implements Serializable {
    @Column(name = "id", isId = true)
    private int id;

    @Column(name = "messageid")
    private int msgId;

    public int getId() {
        return id;
    }

    public int getMsgId() {
        return msgId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }
}
