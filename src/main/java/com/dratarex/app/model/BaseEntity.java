/*
 * Common superclass for most models here. It makes them Serializable and gives them an int id,
 * marked as the xUtils id column, plus an optional group id and name.
 */
package com.dratarex.app.model;

import java.io.Serializable;

import org.xutils.db.annotation.Column;

public abstract class BaseEntity implements Serializable {
    /**
     * A fixed version id keeps serialized BaseEntity data readable after compatible changes to
     * this class.
     */
    private static final long serialVersionUID = 1L;
    @Column(name = "id", isId = true)
    private int id;
    /**
     * GroupId is a boxed Integer, so it stays null until set; callers that unbox it must check for
     * null first.
     */
    private Integer GroupId;
    private String GroupName;

    public Integer getGroupId() {
        return GroupId;
    }

    public String getGroupName() {
        return GroupName;
    }

    public int getId() {
        return id;
    }

    public void setGroupId(Integer groupId) {
        GroupId = groupId;
    }

    public void setGroupName(String groupName) {
        GroupName = groupName;
    }

    public void setId(int id) {
        this.id = id;
    }

}
