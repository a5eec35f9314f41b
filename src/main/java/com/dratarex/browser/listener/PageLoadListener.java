/*
 * Callback base class with empty defaults, so a subclass overrides only the page events it needs.
 * BrowserWebViewClient calls the started, finished and error hooks.
 */
package com.dratarex.browser.listener;

/**
 * 
 * 网页状态监听器
 */
public abstract class PageLoadListener{
	
	public void onPageStarted(String url) {
	
	}
	
	
	public void onProgressChanged(int newProgress) {
	
	}
	
	public void onPageFinishedLoading(String url) {
		
	}

	public void  onReceivedError(int errorCode, String description, String failingUrl) {
		
	}
	
	
	
}
