/*
 * Holds the username and password that BrowserWebViewClient passes back when a page asks for HTTP
 * authentication.
 */
package com.dratarex.browser.auth;

/**
 *
 * 
 * HTTP认证中使用的账号和密码模型
 */
public class Credentials {
	private String username;
	private String password;

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

}
