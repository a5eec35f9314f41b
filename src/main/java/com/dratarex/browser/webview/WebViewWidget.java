/*
 * Vertical layout with a ProgressBar above an HYWebView, built either in code or from an XML
 * layout. WebViewEngine requires one of these and takes its web view from it through getWebView.
 */
package com.dratarex.browser.webview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dratarex.browser.R;

/**
 * 
 * widget Webview,
 */
public class WebViewWidget extends LinearLayout {

	private boolean hideProgressBar = false;
	private ProgressBar progressBar;
	private HYWebView webView;
	
	/**
	 * 加载xml中
	 * @param context
	 */
	public WebViewWidget(Context context) {
		this(context,null);
	}

	public WebViewWidget(Context context, AttributeSet attrs) {
		// Both this constructor and the one-argument one pass inflateNow false, so they inflate
		// the layout resource.
		this(context, attrs, 0, false);
	}

	public WebViewWidget(Context context, AttributeSet attrs, int defStyle,
			boolean inflateNow) {
		super(context, attrs, defStyle);
		// When inflateNow is true, both views are built in code and attrs is never read, so
		// hideProgressBar stays false and the bar shows.
		if (inflateNow) {
			progressBar = new ProgressBar(context);
			webView = new HYWebView(context);
			removeAllViews();
			setOrientation(LinearLayout.VERTICAL);
			addView(progressBar, 0);
			addView(webView, 1);
		}else {
			TypedArray a=context.obtainStyledAttributes(attrs, R.styleable.WebViewWidget);
			// The flag is the inverse of the attribute, which defaults to true. An attribute value
			// of false hides the bar.
			hideProgressBar = !a.getBoolean(R.styleable.WebViewWidget_webview_showprogressbar, true);
			LayoutInflater.from(context).inflate(R.layout.hy_progressbar_webview_browser,this);
			progressBar = (ProgressBar) findViewById(R.id.hy_browser_progressbar);
			// The layout must contain views with these ids, and the web view must be an HYWebView
			// or the cast fails.
			webView = (HYWebView) findViewById(R.id.hy_browser_webview);
			if (hideProgressBar) {
				progressBar.setVisibility(View.GONE);
			}
			a.recycle();
		}
	}
	
	
	/**
	 * 
	 * 手动加载代码中
	 * @param context
	 * @param inflateNow
	 */
	public WebViewWidget(Context context, boolean inflateNow) {
		this(context, null, 0, inflateNow);
	}

	public boolean isHideProgressBar() {
		return hideProgressBar;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public HYWebView getWebView() {
		return webView;
	}

	/**
	 * Passing false only records the flag and does not show a bar that is already hidden.
	 */
	public void setHideProgressBar(boolean hideProgressBar) {
		this.hideProgressBar = hideProgressBar;
		if (this.hideProgressBar) {
			this.progressBar.setVisibility(View.GONE);
		}
	}

	public void setProgressBar(ProgressBar progressBar) {
		// Only the stored reference changes, and the view in the layout is not swapped. The same
		// holds for setWebView.
		this.progressBar = progressBar;
	}

	public void setWebView(HYWebView webView) {
		this.webView = webView;
	}

	
	
}
