package com.dratarex.browser;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;

import com.dratarex.browser.bridge.CustomWebHandler;
import com.dratarex.browser.listener.PageLoadListener;
import com.dratarex.browser.webview.WebViewEngine;
import com.dratarex.browser.webview.WebViewWidget;

/**
 * Checks its arguments and wraps the page listener so the progress bar is handled before the
 * caller's listener.
 */
public class BrowserWrapper {


    private WebViewEngine core;


    public BrowserWrapper(Activity clientActivity, WebViewWidget webviewWidget, final PageLoadListener loadListener) {
        super();
        if (clientActivity == null) {
            throw new IllegalArgumentException("parameter activity can not been null");
        }

        if (loadListener == null) {
            throw new IllegalArgumentException("prameter client can not been null");
        }

        if (webviewWidget == null) {
            throw new IllegalArgumentException("prameter webViewWidget can not been null");
        }

        // The engine gets the wrapped listener, never the caller's own, so progress bar handling
        // always runs.
        core = new WebViewEngine(clientActivity, webviewWidget, this.wrapListener(loadListener));
    }


    @SuppressWarnings("deprecation")
    private PageLoadListener wrapListener(final PageLoadListener loadListener) {

        if (null == loadListener) {
            return null;
        }

        // Each callback passes through to the caller. Only page finish and progress also touch the
        // progress bar.
        return new PageLoadListener() {


            /**
             * Fire when page loading finished.
             */
            @Override
            public void onPageFinishedLoading(String url) {

                // Resume image load
                core.getWebView().getSettings().setBlockNetworkImage(false);

                // Images are unblocked before the caller is told the page finished, so images held
                // back during loading start to load.
                loadListener.onPageFinishedLoading(url);

                if (!core.getWebViewWidget().isHideProgressBar() && core.getWebViewWidget().getProgressBar() != null) {
                    // The bar is shown full for 500 ms before it hides, so the finish can be seen.
                    core.getWebViewWidget().getProgressBar().setProgress(100);

                    // Handler() binds to the current thread's looper, so this callback must run on
                    // a looper thread such as the UI thread.
                    Handler handler = new Handler();// 创建Handler
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            core.getWebViewWidget().getProgressBar().setVisibility(View.GONE);// 使进度条消失
                        }
                    }, 500);
                }

            }


            /**
             * Fire when page loading started.
             */
            @Override
            public void onPageStarted(String url) {
                loadListener.onPageStarted(url);
            }


            /**
             * Fire when page loading progress changed.加载进度的变化
             */
            @Override
            public void onProgressChanged(int newProgress) {

                loadListener.onProgressChanged(newProgress);

                if (null != core.getWebViewWidget().getProgressBar()) {

                    // Once progress reaches 100 the bar hides. Lower progress shows it again, so
                    // the next load reveals it.
                    if (newProgress >= 100 && !core.getWebViewWidget().isHideProgressBar()) {
                        core.getWebViewWidget().getProgressBar().setVisibility(View.GONE);
                    } else if (core.getWebViewWidget().getProgressBar().getVisibility() ==
                            View.GONE
                            && !core.getWebViewWidget().isHideProgressBar()) {
                        core.getWebViewWidget().getProgressBar().setVisibility(View.VISIBLE);
                    }

                    // Progress is set even when the bar is hidden, so it is current when shown
                    // again.
                    core.getWebViewWidget().getProgressBar().setProgress(newProgress);
                }
            }


            /**
             * Fire when loading occurred error.
             */
            @Override
            public void onReceivedError(int errorCode, String description,
                                        String failingUrl) {
                loadListener.onReceivedError(errorCode, description, failingUrl);
            }
        };
    }


    // 获取被包装的WebView
    public WebView getWebView() {
        // Every public call below goes through this WebView and uses the engine created in the
        // constructor.
        return core.getWebView();
    }


    /**
     * Use this to retrieve the return values from the plugin if the intent been used
     * Call this from the OnActivityResult function in activity
     *
     * @param requestCode The request code originally supplied to startActivityForResult(),
     *                    allowing you to identify who this result came from.
     * @param resultCode  The integer result code returned by the child activity through its setResult().
     * @param intent      An Intent, which can return result data to the caller
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The boolean saying whether a plugin took the result is dropped here.
        core.getActivityHelper().handleActivityResult(requestCode, resultCode, intent);
    }


    public void setCustomHandler(CustomWebHandler customHandler) {
        if (core != null) {
            core.addJsBridge(customHandler);
        }
    }

    public boolean post(Runnable runnable) {
        return getWebView().post(runnable);
    }

    /**
     * 加载页面
     */
    public void loadUrl(String url) {
        getWebView().loadUrl(url);
    }


    /**
     * 加载html内容
     */
    public void loadHtml(String html) {
        // With the about:blank base URL the HTML has no real origin. The null history URL leaves
        // no real address in history.
        getWebView().loadDataWithBaseURL("about:blank", html, "text/html", "utf-8", null);
    }


    public boolean canGoBack() {
        return getWebView().canGoBack();
    }


    public void goBack() {
        // Checked first so an empty history makes goBack do nothing.
        if (this.canGoBack() == true) {
            getWebView().goBack();
        }
    }


    public void pauseWebView() {
        core.pauseEngine();
    }


    public void resumeWebView() {
        core.resumeEngine();
    }


    public void destroyWebView() {
        core.destroyEngine();
    }


}
