/*
 * Routes a page's alert, confirm and prompt dialogs and its geolocation request through
 * JsDialogHelper, then reports the user's choice back to the WebView through the result object.
 * Load progress goes on to the engine's listener, and full-screen views go to the engine. Call
 * destroy when the page goes away so that no dialog stays on screen.
 */
package com.dratarex.browser.webview;

import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dratarex.browser.JsDialogHelper;

/**
 * 网页的JS对话框、加载进度、定位授权和全屏视频：进度交给引擎的PageLoadListener，对话框用JsDialogHelper显示。
 */
public class BrowserChromeClient extends WebChromeClient {

    protected final WebViewEngine engine;
    private final JsDialogHelper dialogsHelper;

    public BrowserChromeClient(WebViewEngine engine) {
        this.engine = engine;
        // The helper takes the WebView's context, so the engine must already hold its WebView when
        // this client is built.
        this.dialogsHelper = new JsDialogHelper(engine.getWebView().getContext());
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        dialogsHelper.showAlert(message, new JsDialogHelper.ResultCallback() {
            @Override
            public void gotResult(boolean success, String value) {
                if (success) {
                    result.confirm();
                } else {
                    result.cancel();
                }
            }
        });
        // Returning true tells the WebView the app shows the dialog itself. The page's script
        // stays blocked until confirm or cancel is called on result in the callback.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        dialogsHelper.showConfirm(message, new JsDialogHelper.ResultCallback() {
            @Override
            public void gotResult(boolean success, String value) {
                if (success) {
                    result.confirm();
                } else {
                    result.cancel();
                }
            }
        });
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                              final JsPromptResult result) {
        dialogsHelper.showPrompt(message, defaultValue, new JsDialogHelper.ResultCallback() {
            @Override
            public void gotResult(boolean success, String value) {
                if (success) {
                    // Only a confirmed prompt hands the entered text back to the script. A cancel
                    // makes the prompt return null to the page.
                    result.confirm(value);
                } else {
                    result.cancel();
                }
            }
        });
        return true;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        dialogsHelper.showGeolocationPrompt(origin, callback, new JsDialogHelper.ResultCallback() {
            @Override
            public void gotResult(boolean success, String value) {
                // The last argument false means the choice is not retained, so the WebView asks
                // again on the origin's next request.
                callback.invoke(origin, success, false);
            }
        });
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // super runs first, then the engine's listener gets the raw 0–100 value.
        engine.listener.onProgressChanged(newProgress);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        engine.onShowCustomView(view, callback);
    }

    /** 关闭还在显示的对话框 */
    public void destroy() {
        dialogsHelper.dismiss();
    }
}
