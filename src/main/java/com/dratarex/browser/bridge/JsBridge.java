/*
 * Exposes a fixed set of native actions to page script, with each method forwarding to the
 * CustomWebHandler given at construction. Each @JavascriptInterface method has the same name as a
 * handler method, except that calltel maps to callTel. When the handler is null, every method does
 * nothing, so script calls never reach a null reference.
 */
package com.dratarex.browser.bridge;

import android.webkit.JavascriptInterface;

/**
 * 
 * 注入到网页中的JavaScript接口, 将调用转给CustomWebHandler处理
 */
public class JsBridge {

	/**
	 * WebViewEngine.addJsBridge registers instances under this name, so page script calls these
	 * methods on that global object. Renaming it breaks any script that uses the old name.
	 */
	public static String INTERFACE_NAME = "HYBPlugin";
	private CustomWebHandler handler;

	/**
	 * The handler may be null, because each method checks it before forwarding.
	 */
	public JsBridge(CustomWebHandler handler) {
		super();
		this.handler = handler;
	}
	
	//添加指令完成
	@JavascriptInterface
	public void addCmdFinish() {
		if (handler != null) {
			handler.addCmdFinish();
		}
	}
	
	//返回
	@JavascriptInterface
	public void back() {
		if (handler != null) {
			handler.back();
		}
	}
	
	//拨打电话
	@JavascriptInterface
	public void calltel(String phone) {
		if (handler != null) {
			handler.callTel(phone);
		}
	}
	
	//清除所有文件
	@JavascriptInterface
	public void clearAllFiles() {
		if (handler != null) {
			handler.clearAllFiles();
		}
	}
	
	//清除缓存
	@JavascriptInterface
	public void clearCache() {
		if (handler != null) {
			handler.clearCache();
		}
		
	}
	
	//关闭视图
	@JavascriptInterface
	public void closeWindow() {
		if (handler != null) {
			handler.closeWindow();
		}
	}
	
	//跳转到反馈页面
	@JavascriptInterface
	public void feedback() {
		if (handler != null) {
			handler.feedback();
		}
	}
	
	//商城支付
	@JavascriptInterface
	public void mallPay(String payInfo) {
		if (handler != null) {
			handler.mallPay(payInfo);
		}
	}
	
	//打开地址选择器
	@JavascriptInterface
	public void openAddressSelector() {
		if (handler != null) {
			handler.openAddressSelector();
		}
	}

	//打开区域选择器
	@JavascriptInterface
	public void openAreaSelector() {
		if (handler != null) {
			handler.openAreaSelector();
		}
	}
	
	//打开添加地址选择器
	@JavascriptInterface
	public void openAddAddressSelector() {
		if (handler != null) {
			handler.openAddAddressSelector();
		}
	}
	
	
}
