/*
 * Connects a WebView to its WebViewEngine. Requests for some local file URIs and for content URIs
 * are intercepted and served through the engine's ResourceLoader, and everything else loads
 * normally. Page start, finish and error events go to the engine's PageLoadListener. An error
 * either steps back in history or shows a bundled error page. HTTP auth prompts are answered from
 * a credentials table with fallback keys, and any SSL error cancels the load.
 */
package com.dratarex.browser.webview;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dratarex.browser.BrowserLog;
import com.dratarex.browser.ResourceLoader;
import com.dratarex.browser.auth.Credentials;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Hashtable;

/**
 * 
 *用于在WebView中占用显示的主窗口可以用来处理事件通知,WebViewClient代替WebView显示内容
 */
public class BrowserWebViewClient extends WebViewClient {

	private String logTag="HYWebViewClient";
	protected final WebViewEngine engine;

	/**
	 * The table is keyed by host+realm, by host, by realm, or by a last fallback key, and
	 * findCredentials searches it in that order.
	 */
	private Hashtable<String, Credentials> credentials = new Hashtable<String, Credentials>();

	public BrowserWebViewClient(WebViewEngine engine) {
		this.engine = engine;
	}

	@TargetApi(11)
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		// The loader is read from the engine on every request, so it must be set before the first
		// page loads.
		ResourceLoader rl = engine.resourceLoader;
		try {
			Uri origUri = Uri.parse(url);
			// Returning null lets WebView load the URL itself. Only content URIs, and file URIs
			// that isLocalFileUri selects, reach the loader.
			if (!isLocalFileUri(origUri) && !isContentUri(origUri)) {
				return null;
			}
			ResourceLoader.LoadedResource loaded = rl.load(origUri, true);
			return new WebResourceResponse(loaded.mimeType, "UTF-8", loaded.inputStream);
		} catch (IOException ioe) {
			// A missing file is expected and not logged, while other IO errors are. Both return a
			// text/plain response with no stream.
			if (!(ioe instanceof FileNotFoundException)) {
				BrowserLog.error(logTag, "Error occurred while loading a file (returning a 404).", ioe);
			}
			return new WebResourceResponse("text/plain", "UTF-8", null);
		}
	}
	
	/**
	 * 判断是否是本地文件的URL
	 * @param uri
	 * @return
	 */
	private static boolean isLocalFileUri(Uri uri) {
		// 1 为本地文件类型
		if (ResourceLoader.getUriType(uri) != ResourceLoader.URI_TYPE_FILE)
			return false;
		// A file URI with a query or a fragment is always routed through the loader.
		if (uri.getQuery() != null)
			return true;
		if (uri.getFragment() != null)
			return true;
		// Percent-escaped file URIs are intercepted only on API 14 and 15. On other versions they
		// fall through to false and WebView loads them.
		if (uri.toString().contains("%")) {
			switch (Build.VERSION.SDK_INT) {
			case Build.VERSION_CODES.ICE_CREAM_SANDWICH:
			case Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1:
				return true;
			default:
				break;
			}
		}
		return false;
	}

	private static boolean isContentUri(Uri uri) {
		// content: URIs are intercepted only from KitKat on. On older versions WebView handles
		// them.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && 
				ContentResolver.SCHEME_CONTENT.equals(uri.getScheme());
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		engine.listener.onPageStarted(url);
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Each navigation is loaded in this same view, and returning true tells WebView that the
		// app has handled it, so links do not open outside the app.
		view.loadUrl(url);
		return true;
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		engine.listener.onPageFinishedLoading(url);
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		BrowserLog.debugFormatted(logTag, "CordovaWebViewClient.onReceivedError: Error code=%s Description=%s URL=%s", errorCode, description, failingUrl);
		
		//1. 如果有单页面记录，直接返回
		if (view.canGoBack()) {
			view.goBack();
			return;
		}
		view.loadUrl("file:///android_asset/hy_browser_error_page.html");
		super.onReceivedError(view, errorCode, description, failingUrl);
		engine.listener.onReceivedError(errorCode, description, failingUrl);
	}

	/**
	 * 判断当前的host和领域中是否能在Crenentials中找到通行证
	 * @param host
	 * @param realm
	 * @return
	 */
	public Credentials findCredentials(String host, String realm) {
        // Example: host "example.com" and realm "Admin" try "example.comAdmin", then
        // "example.com", then "Admin", then the fallback key. The first non-null entry wins, and
        // null means no match.
        Credentials credentials = this.credentials.get(host.concat(realm));
        if (credentials == null) {
            // try host only
            credentials = this.credentials.get(host);
            if (credentials == null) {
                // try realm only
                credentials = this.credentials.get(realm);
            }
            if (credentials == null) {
                // try default credentials
                credentials = this.credentials.get("");
            }
        }
        return credentials;
    }

	/**
	 * 证书错误时取消加载
	 */
	@TargetApi(8)
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		// Every certificate error aborts the load, with no prompt and no path to proceed.
		handler.cancel();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
		super.onReceivedClientCertRequest(view, request);
	}
	
	@Override
	public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
		final Credentials credentials =  findCredentials(host, realm);
		
        if (credentials != null) {
            handler.proceed(credentials.getUsername(),credentials.getPassword());
        } else {
            // Without a match, WebViewClient's default handling cancels the auth request.
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
	}
}
