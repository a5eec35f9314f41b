/*
 * WebView subclass that keeps typed references to its clients. This lets the engine install
 * default clients only where none were set earlier, and lets destroyEngine reach the chrome
 * client. initClients also removes several JavaScript interfaces that WebView itself may expose,
 * so page script sees only the objects added later through addJsBridge.
 */
package com.dratarex.browser.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 
 * 封装的Webview
 */
public class HYWebView extends WebView {

	protected BrowserChromeClient chromeClient;
	private BrowserWebViewClient webViewClient;

	public HYWebView(Context context) {
		super(context, null);
	}

	public HYWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HYWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setWebViewClient(WebViewClient client) {
		// The cast accepts only BrowserWebViewClient or a subclass. Any other client throws
		// ClassCastException before super is called.
		this.webViewClient = (BrowserWebViewClient) client;
		super.setWebViewClient(client);
	}

	@Override
	public void setWebChromeClient(WebChromeClient client) {
		// The same rule applies here: only a BrowserChromeClient can be set.
		this.chromeClient = (BrowserChromeClient) client;
		super.setWebChromeClient(client);
	}

	/**
	 * Called from the WebViewEngine constructor. A client that is already set is kept, so a custom
	 * client must be installed before the engine is built.
	 */
	void initClients(WebViewEngine parentEngine) {
		if (this.webViewClient == null) {
			setWebViewClient(new BrowserWebViewClient(parentEngine));
		}
		if (this.chromeClient == null) {
			setWebChromeClient(new BrowserChromeClient(parentEngine));
		}

		// Removing these names keeps the built-in interfaces that some WebView versions expose out
		// of reach of page script.
		this.removeJavascriptInterface("searchBoxJavaBridge_");
		this.removeJavascriptInterface("accessibility");
		this.removeJavascriptInterface("accessibilityTraversal");
	}
}
