/*
 * One-method callback that receives a reply as a plain String.
 */
package com.dratarex.app.messaging2.callback;

/**
 * 服务器对一次请求的回复：ImManager把回复消息的第一个参数交给最早一个仍在等待回复的请求的回调。
 */
public interface MessageCallback {

    void onReply(String response);
}
