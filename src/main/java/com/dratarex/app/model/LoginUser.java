/*
 * Maps a logged-in user to the xUtils table loginer, with Password, State, SysUserId, Token,
 * UserId and UserName in named columns. NeedCertified and SignalR carry no @Column, so xUtils does
 * not store them, and they are at their defaults on a loaded row. Accessors store and return
 * values unchanged.
 */
package com.dratarex.app.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 功能：系统用户信息
 */
@Table(name = "loginer")
public class LoginUser extends BaseEntity {
    private boolean NeedCertified;
    /**
     * Column names are lower-case literals. Renaming one means rows saved under the old name are
     * no longer read into this field.
     */
    @Column(name = "password")
    private String Password;
    /**
     * Nothing here copies this value to or from the SignalR column of AppConfig, so the two are
     * set separately.
     */
    private String SignalR;
    @Column(name = "state")
    private int State;
    @Column(name = "sysuserid")
    private int SysUserId;
    @Column(name = "token")
    private String Token;
    @Column(name = "userid")
    private int UserId;
    @Column(name = "username")
    private String UserName;

    public String getPassword() {
        return Password;
    }

    public String getSignalR() {
        return SignalR;
    }

    public int getState() {
        return State;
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

    public boolean isNeedCertified() {
        return NeedCertified;
    }

    public void setNeedCertified(boolean NeedCertified) {
        this.NeedCertified = NeedCertified;
    }

    public void setPassword(String Password) {
        this.Password = Password;
    }

    public void setSignalR(String SignalR) {
        this.SignalR = SignalR;
    }

    public void setState(int State) {
        this.State = State;
    }

    public void setSysUserId(int SysUserId) {
        this.SysUserId = SysUserId;
    }

    public void setToken(String Token) {
        this.Token = Token;
    }

    public void setUserId(int UserId) {
        this.UserId = UserId;
    }

    public void setUserName(String UserName) {
        this.UserName = UserName;
    }

    /**
     * Labels the text User and lists Password, UserId, UserName, Token, SysUserId and State.
     * NeedCertified and SignalR are left out.
     */
    public String toString() {
        return "User{Password='" + this.Password + "', UserId=" + this.UserId + ", UserName='" + this.UserName + "', Token='" + this.Token + "', SysUserId=" + this.SysUserId + ", State=" + this.State + '}';
    }
}
