/*
 * Wires the HYWebView inside a WebViewWidget to the rest of the browser. The constructor validates
 * its arguments and sets up cookies, a case-insensitive preference store, a ResourceLoader and an
 * activity helper. It then installs the default clients and applies every WebSettings value
 * through initSettings. The clients read listener and resourceLoader from this engine, so both are
 * assigned before initClients runs. Callers afterwards drive the view through pauseEngine,
 * resumeEngine and destroyEngine, and expose native calls to script with addJsBridge.
 */
package com.dratarex.browser.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.dratarex.browser.BrowserLog;
import com.dratarex.browser.CaseInsensitiveStore;
import com.dratarex.browser.PluginActivityHelper;
import com.dratarex.browser.ResourceLoader;
import com.dratarex.browser.bridge.CustomWebHandler;
import com.dratarex.browser.bridge.JsBridge;
import com.dratarex.browser.cookie.CookieConfigurator;
import com.dratarex.browser.listener.PageLoadListener;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 
 * 浏览引擎的基类, 用于与浏览器进行沟通
 */
public class WebViewEngine {

	private String logTag = "HYWebViewEngine";
	
	protected WebViewWidget widget;
	protected PageLoadListener listener;
	protected CookieConfigurator cookieConfigurator;
	protected CaseInsensitiveStore preferences;
	private Activity activity;
	protected ResourceLoader resourceLoader;
	protected PluginActivityHelper activityHelper;
	
	/**
	 * A null widget, activity or listener is rejected with IllegalArgumentException before the
	 * view is touched.
	 */
	public WebViewEngine(Activity activity,WebViewWidget webViewWidget,PageLoadListener pageLoadListener) {
		if (webViewWidget==null) {
			throw new IllegalArgumentException("prameter webViewWidget can not been null");
		}
		if (activity==null) {
			throw new IllegalArgumentException("prameter activity can not been null");
		}
		if (pageLoadListener==null) {
			throw new IllegalArgumentException("prameter client can not been null");
		}
		this.widget=webViewWidget;
		this.activity=activity;
		this.listener = pageLoadListener;
		cookieConfigurator=new CookieConfigurator(webViewWidget.getWebView());
		
		// These fields have no initializers, so they are null here and each guard creates its
		// object. The new preference store starts empty.
		if (this.preferences == null) {
			this.preferences = new CaseInsensitiveStore();
        }
		
		if (this.resourceLoader==null) {
			this.resourceLoader = new ResourceLoader(getWebView().getContext());
		}
		
		if (this.activityHelper==null) {
			this.activityHelper =new PluginActivityHelper(activity);
		}
		
		// Runs only after listener and resourceLoader are set, because the clients created here
		// read both from this engine. initSettings comes last, after the clients exist.
		this.getWebView().initClients(this);
		initSettings();
	}
	
	public WebViewWidget getWebViewWidget() {
		return this.widget;
	}
	
	public void onViewReady() {
			
	}
	
	public PluginActivityHelper getActivityHelper(){
		return activityHelper;
	}
	
	@SuppressWarnings("deprecation")
	private boolean isNetworkAvailable(Context context) {
		if (context != null) {
			ConnectivityManager mgrConn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = mgrConn.getActiveNetworkInfo();
			if (ni != null) {
				return ni.isAvailable();
			}
		}
		return false;
	}
	
	private String databasePath;
	
	/**
	 * Resolves the app-private "database" directory once, creating it if needed, and caches the
	 * path. The same path serves the database, geolocation and app-cache settings.
	 */
	private String getDatabasePath() {
		if (TextUtils.isEmpty(databasePath)) {
			databasePath = getWebView().getContext().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		}
		return databasePath;
	}
	
	/**
	 * 给Webview设定各种属性
	 */
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void initSettings() {
		// A scale of 0 leaves the initial zoom to WebView's default.
		getWebView().setInitialScale(0);
		getWebView().setOverScrollMode(View.OVER_SCROLL_NEVER);
		getWebView().setVerticalScrollBarEnabled(false);
		getWebView().setHorizontalScrollBarEnabled(false);
		
		WebSettings webSettings = getWebView().getSettings();
		webSettings.setRenderPriority(RenderPriority.HIGH);
		// Network images start blocked, and only the Lollipop branch below clears this.
		webSettings.setBlockNetworkImage(true);

		// Online, the normal cache policy applies. Offline, cached copies are used even when
		// stale, before the network is tried.
		if (isNetworkAvailable(activity)) {
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		}else {
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
	
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setAllowFileAccess(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setDisplayZoomControls(false);
		
		disableZoomControls(getWebView());
		
		DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Starts at MEDIUM. For example, densityDpi 240, 320 or 213 gives FAR, 120 gives CLOSE,
		// and 160 or any unlisted value such as 480 stays MEDIUM.
		ZoomDensity zoomDensity = ZoomDensity.MEDIUM;
		int densityDpi = metrics.densityDpi;
		Log.d("dpitag", "densityDpi = " + densityDpi);
		if (densityDpi == 240) {
			zoomDensity = ZoomDensity.FAR;
		} else if (densityDpi == 160) {
			zoomDensity = ZoomDensity.MEDIUM;
		} else if (densityDpi == 120) {
			zoomDensity = ZoomDensity.CLOSE;
		} else if (densityDpi == 320 || densityDpi == 213) {
			zoomDensity = ZoomDensity.FAR;
		}
		webSettings.setDefaultZoom(zoomDensity);
		// This overrides the SINGLE_COLUMN value set above, and this later value is the one in
		// effect.
		webSettings.setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setTextSize(WebSettings.TextSize.NORMAL);
		
		try {
			// The method is found by reflection and invoked only on devices before Honeycomb whose
			// manufacturer matches the name checked. Where the method is missing, the exception is
			// printed and setup goes on.
			Method method = WebSettings.class.getMethod("setNavDump", new Class[] { Boolean.TYPE });
			Log.d("SystemWebViewEngine", "WebView is running on device made by: " + Build.MANUFACTURER);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && Build.MANUFACTURER.contains("HTC")) {
				method.invoke(webSettings, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		webSettings.setSaveFormData(false);
		webSettings.setSavePassword(false);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// From Jelly Bean on, pages loaded from file URLs cannot read content from any origin.
			webSettings.setAllowUniversalAccessFromFileURLs(false);
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Media may start playing without a user gesture.
			webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webSettings.setBlockNetworkImage(false);
			// Mixed HTTP content on HTTPS pages follows WebView's compatibility mode instead of
			// being blocked outright.
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
		
		webSettings.setDatabaseEnabled(true);
		webSettings.setDatabasePath(getDatabasePath());
		
		//调试，开启Chrome
		if ((getWebView().getContext().getApplicationContext().getApplicationInfo()
                .flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                this.enableRemoteDebugging();
            }
        }
		
		webSettings.setGeolocationDatabasePath(getDatabasePath());
		webSettings.setDomStorageEnabled(true);
		webSettings.setGeolocationEnabled(true);
		// 5 * 1048576 bytes caps the app cache at 5 MiB.
		webSettings.setAppCacheMaxSize(5 * 1048576);
		webSettings.setAppCachePath(getDatabasePath());
		webSettings.setAppCacheEnabled(true);
		
		// User-Agent
		String overrideUserAgent = preferences.getIgnoreCase("OverrideUserAgent", null);
        if (overrideUserAgent != null) {
        	webSettings.setUserAgentString(overrideUserAgent);
        }
        String origUserAgent = webSettings.getUserAgentString();
        String appendUserAgent = preferences.getIgnoreCase("AppendUserAgent", null);
        if (appendUserAgent != null) {
        	webSettings.setUserAgentString(origUserAgent + " " + appendUserAgent);
        }
	}
	
    @TargetApi(19)
    private void enableRemoteDebugging() {
        // The catch lets construction go on if the call throws IllegalArgumentException.
        try {
            WebView.setWebContentsDebuggingEnabled(true);
        } catch (IllegalArgumentException e) {
            BrowserLog.debug(logTag, "You have one job! To turn on Remote Web Debugging! YOU HAVE FAILED! ");
            e.printStackTrace();
        }
    }
	
	public HYWebView getWebView() {
		return getWebViewWidget().getWebView();
	}
	
	public void destroyEngine() {
        // The chrome client, which initClients sets, is destroyed before the view.
        getWebView().chromeClient.destroy();
        getWebView().destroy();
    }
	
	 public void resumeEngine() {
        getWebView().onResume();
        // resumeTimers and pauseTimers act on JavaScript timers for every WebView in the process,
        // not only this one.
        getWebView().resumeTimers();
    }

    public void pauseEngine() {
        getWebView().onPause();
        getWebView().pauseTimers();
    }
    
    /**
     * Uses reflection to replace WebView's private zoom-button controller with one whose controls
     * are hidden. If the field does not exist or cannot be set, the exception is printed and the
     * view is left as it was.
     */
    public void disableZoomControls(View view){
    	try {
    		final Field controllerField = WebView.class.getDeclaredField("mZoomButtonsController");
			controllerField.setAccessible(true);
			ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(view);
			mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
			try {
				controllerField.set(view, mZoomButtonsController);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
    }

	public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {}
	
	@SuppressLint({"JavascriptInterface" ,"SetJavaScriptEnabled"})
	public void addJsBridge(CustomWebHandler handler){
		if (handler!=null) {
			getWebView().addJavascriptInterface(new JsBridge(handler), JsBridge.INTERFACE_NAME);
		}
	}
}
