/*
 * Holds five address strings as a plain Serializable bean. The first four share names with the
 * BaseUrlRecord columns; WebSocket has no counterpart there, so copying into that record loses it.
 */
package com.dratarex.app.model.bean;

import java.io.Serializable;

public class ServerUrls implements Serializable {

    private String Core;
    private String Shop;
    private String SignalR;
    private String Web;
    private String WebSocket;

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

    public String getWebSocket() {
        return WebSocket;
    }

    public void setCore(String value) {
        this.Core = value;
    }

    public void setShop(String value) {
        this.Shop = value;
    }

    public void setSignalR(String value) {
        this.SignalR = value;
    }

    public void setWeb(String value) {
        this.Web = value;
    }

    public void setWebSocket(String value) {
        this.WebSocket = value;
    }
}
