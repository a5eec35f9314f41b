/*
 * Maps the xUtils table BaseUrlDB, one text column for each of four server addresses, with any
 * fields BaseEntity adds. Field and column names match exactly.
 */
package com.dratarex.app.model.bean;

import com.dratarex.app.model.BaseEntity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "BaseUrlDB")
public class BaseUrlRecord extends BaseEntity {
    @Column(name = "Core")
    private String Core; // 服务地址
    @Column(name = "Shop")
    private String Shop;
    @Column(name = "SignalR")
    private String SignalR; // SignalR地址
    @Column(name = "Web")
    private String Web; // WEB地址

    public String getCore() {
        return Core;
    }

    public String getShop() {
        return Shop;
    }

    public String getSignalR() {
        return SignalR;
    }

    public String getWeb() {
        return Web;
    }

    /**
     * Setters only change this object; the table is unchanged until the object is saved.
     */
    public void setCore(String value) {
        Core = value;
    }

    public void setShop(String value) {
        Shop = value;
    }

    public void setSignalR(String value) {
        SignalR = value;
    }

    public void setWeb(String value) {
        Web = value;
    }
}
