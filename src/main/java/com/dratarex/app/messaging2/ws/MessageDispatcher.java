/*
 * Every method has an empty body, so events a subclass does not override are dropped; text and
 * binary frames arrive through separate onMessage overloads.
 */
package com.dratarex.app.messaging2.ws;

import okhttp3.Response;
import okio.ByteString;

/**
 * WebSocketClient的连接状态与消息回调，都在主线程调用；子类只覆盖需要的方法。
 */
public abstract class MessageDispatcher {

    public void onOpen(Response response) {
    }

    public void onMessage(String text) {
    }

    public void onMessage(ByteString bytes) {
    }

    /** 开始一次重连 */
    public void onReconnect() {
    }

    public void onClosing(int code, String reason) {
    }

    public void onClosed(int code, String reason) {
    }

    public void onFailure(Throwable t, Response response) {
    }
}
