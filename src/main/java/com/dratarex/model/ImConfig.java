/*
 * Stores the login and server settings of the messaging account as one row of the im_config2 table
 * through xUtils annotations; id is the primary key, and each annotated field maps to a named
 * column.
 */
package com.dratarex.model;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 即时通讯配置实体类
 */
@Table(name="im_config2")
public class ImConfig implements Serializable {
    /** 主键ID */
    @Column(name="id",isId=true)
    private int id;
    /** 用户名 */
    @Column(name="username")
    private String UserName;
    /** 成员ID */
    private int MemberId;
    /** 密码 */
    @Column(name="password")
    private String Password;
    /** 用户ID */
    @Column(name="userid")
    private int UserId;
    /** 系统用户ID */
    @Column(name="sysuserid")
    private int SysUserId;
    /** 认证令牌 */
    @Column(name="token")
    private String Token;
    /** Hub服务地址 */
    @Column(name="hub_addr")
    private String hubAddress;

    public String getHubAddress() {
        return hubAddress;
    }

    public int getId() {
        return id;
    }

    public int getMemberId() {
        return MemberId;
    }

    public String getPassword() {
        return Password;
    }

    public int getSysUserId() {
        return SysUserId;
    }

    public String getToken() {
        return Token;
    }

    public int getUserId() {
        return UserId;
    }

    public String getUserName() {
        return UserName;
    }

    public void setHubAddress(String hubAddress) {
        this.hubAddress = hubAddress;
    }

    /**
     * id is the primary-key column (isId=true), so changing it changes which row the object stands
     * for.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setMemberId(int memberId) {
        MemberId = memberId;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public void setSysUserId(int sysUserId) {
        SysUserId = sysUserId;
    }

    public void setToken(String token) {
        Token = token;
    }

    /**
     * UserId and SysUserId are separate int columns, userid and sysuserid; both setters take a
     * plain int, so passing one for the other compiles without complaint.
     */
    public void setUserId(int userId) {
        UserId = userId;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }
}
