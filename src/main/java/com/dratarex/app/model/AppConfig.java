/*
 * Maps a row of the xUtils table u_cfg to two strings: Shop in column c_sp and SignalR in column
 * c_sr, each read and written through plain accessors.
 */
package com.dratarex.app.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 功能：APP配置
 */
@Table(name = "u_cfg")
public class AppConfig extends BaseEntity {
    @Column(name = "c_sp")
    private String Shop;
    @Column(name = "c_sr")
    private String SignalR;

    public String getShop() {
        return Shop;
    }

    public String getSignalR() {
        return SignalR;
    }

    public void setShop(String Shop) {
        this.Shop = Shop;
    }

    public void setSignalR(String SignalR) {
        this.SignalR = SignalR;
    }
}
