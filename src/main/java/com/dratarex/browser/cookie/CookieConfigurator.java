/*
 * Configures the shared CookieManager for one WebView, once, inside the constructor. It accepts
 * cookies on file-scheme URLs and, from Lollipop on, third-party cookies in that view.
 */
package com.dratarex.browser.cookie;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.WebView;

/**
 * 
 * 配置cookie
 */
public class CookieConfigurator {

	final protected WebView webView;
	private final CookieManager cookieManager;
	
	
	@TargetApi(21)
	public CookieConfigurator(WebView webView) {
		this.webView = webView;
		this.cookieManager = CookieManager.getInstance();
		//启用本地文件的cookie的支持
		CookieManager.setAcceptFileSchemeCookies(true);
		// setAcceptThirdPartyCookies exists only from API 21, so older devices skip it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			cookieManager.setAcceptThirdPartyCookies(this.webView, true);
		}
	}
	

}
