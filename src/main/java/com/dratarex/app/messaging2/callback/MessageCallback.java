package com.dratarex.app.messaging2.callback;

/**
 * 服务器对一次请求的回复：ImManager把回复消息的第一个参数交给最近一次请求装上的回调。
 */
public interface MessageCallback {

    void getmsg(String response);
}
