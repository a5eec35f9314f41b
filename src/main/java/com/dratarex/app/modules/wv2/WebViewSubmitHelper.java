/*
 * Asks a page loaded in a BrowserWrapper to hide its own submit button by calling the page's
 * hideSumbitBtn script function through a javascript: URL.
 */
package com.dratarex.app.modules.wv2;

import android.app.Activity;

import com.dratarex.browser.BrowserWrapper;

/**
 * 处理WEBVIEW提交操作
 */
public class WebViewSubmitHelper {

  private Activity activity;

  private BrowserWrapper webViewController;

  public WebViewSubmitHelper(Activity activity, BrowserWrapper webViewController) {
    this.activity = activity;
    this.webViewController = webViewController;
  }

  /**
   * 隐藏提交按钮
   */
  public void hideSubmitButton() {
    if (webViewController != null) {
      // Queued through post rather than run inline; with no controller nothing happens.
      webViewController.post(new Runnable() {
        @Override
        public void run() {
          webViewController.loadUrl("javascript:hideSumbitBtn()");
        }
      });
    }
  }

}
