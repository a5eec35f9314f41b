/*
 * Page-side callbacks that web commands end up calling. Each default command method maps a web
 * command name onto one on... method: addCmdFinish to onSubmitFinished, callTel to onCallPhone and
 * feedback to onFeedback.
 */
package com.dratarex.browser.bridge;

/**
 * 网页调用的原生功能：页面（如WebViewActivity）实现on...方法；JsBridge收到的网页指令经下面的默认方法转到对应功能，
 * 没有对应功能的指令不做处理。网页指令在JavaBridge线程上调用。
 */
public interface CustomWebHandler {

    void onShare();

    void onRefresh();

    void onCopyLink();

    void onOpenInBrowser();

    /** 网页提交完成 */
    void onSubmitFinished();

    void onCollect();

    void onGoHome();

    void onShowMore();

    void onFeedback();

    void onOpenUrl(String url);

    void onCallPhone(String phoneNumber);

    /** 网页：添加指令完成 */
    default void addCmdFinish() {
        onSubmitFinished();
    }

    /** 网页：拨打电话 */
    default void callTel(String phone) {
        onCallPhone(phone);
    }

    /** 网页：打开反馈页面 */
    default void feedback() {
        onFeedback();
    }

    /**
     * back through openAddAddressSelector have empty default bodies, so these commands do nothing
     * unless the implementing page overrides them.
     */
    default void back() {
    }

    default void clearAllFiles() {
    }

    default void clearCache() {
    }

    default void closeWindow() {
    }

    default void mallPay(String payInfo) {
    }

    default void openAddressSelector() {
    }

    default void openAreaSelector() {
    }

    default void openAddAddressSelector() {
    }
}
