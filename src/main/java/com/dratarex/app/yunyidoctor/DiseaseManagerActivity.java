/*
 * Hosts a disease-management web page in a WebView and lets the page's script close the screen or
 * open a phone dialog. initViews chooses the page URL, configures the WebView, loads it and
 * registers JsBridge as "test". The loading indicator closes when progress reaches 100 or, as a
 * fallback, after one second. The back key and the fail-back button step through WebView history
 * before finishing, and the lifecycle callbacks forward pause, resume and destroy to the WebView.
 */
package com.dratarex.app.yunyidoctor;

import com.dratarex.app.api.ApiUrls;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dratarex.app.base.DialogManager;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.dialog.PhoneDialog;
import com.dratarex.app.helper.TitleBarConfig;
import com.dratarex.app.model.AppContext;
import com.dratarex.app.util.StatusBarUtil;
import com.dratarex.app.util.ViewConfigBuilder;
import com.dratarex.listener.ResultCallback;
import com.dratarex.model.EventMessage;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.CustomTitleView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_disease_manage_center)
@CustomTitleView(0)
public class DiseaseManagerActivity extends BaseActivity implements ResultCallback {
    @ViewInject(R.id.webview)
    private WebView webView;
    private String url;
    /**
     * Stays 0 when there is no doctor session, and is then sent as doctId=0.
     */
    private int doctorId = 0;
    private String startDate = "2018-05-21", endDate = "2018-06-21";

    @Override
    protected void onPause() {
        super.onPause();

        webView.onPause();
    }

    /**
     * Closes the loading indicator once the page reports full progress.
     */
    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            if (newProgress == 100) {
                dismissLoadingDelayed();
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    private class PageWebViewClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.e("TAg","onPageFinished");
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            Log.e("TAG","error"+error.getDescription().toString()+"--"+error.getErrorCode());
        }
    }

    /**
     * Goes back one page in WebView history, or finishes the activity when there is no history.
     */
    @Event(R.id.ivFailBack)
    private void goback(View view) {
        if (webView.canGoBack()) {
            webView.goBack();
        } else finish();
    }

    @Override
    public void onResult(int eventCode, EventMessage event) {
        Log.e("TAG", "onMessage" + eventCode + event.content);
    }

    @Override
    public ResultCallback getSessionListener() {
        return this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webView.destroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 改写物理按键——返回的逻辑
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    final int sdkVersion = Build.VERSION.SDK_INT;

    @Override
    public void initViews() {
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setLightMode(this,3);
        StatusBarUtil.setStatusBarColor(this, R.color.blue_custom);
        DialogManager.getInstance().setContext(this).showEmpty();

        // Reads the doctor id only when a session exists, so doctorId keeps its default of 0
        // otherwise.
        if (AppContext.getDoctorSession() != null) {
            doctorId = AppContext.getDoctorSession().getDoctId();
        }
        // A nonzero "ObjectSysUserId" extra selects the member's blood-pressure page. For example,
        // id 57 gives serviceAddress + "/index.html#/bloodPressure?MemId=57&showBottom=true". A
        // missing or zero extra falls back to the doctor's page.
        if (getIntent() != null && getIntExtra("ObjectSysUserId") != 0) {
            int memberId = getIntExtra("ObjectSysUserId");
            url = ApiUrls.serviceAddress + "/index.html#/bloodPressure?MemId=" + memberId+"&showBottom=true";
            Log.e("TAG", "memid" + memberId);
        } else {
            url = ApiUrls.serviceAddress + "/index.html#/slowIllnessManagement?doctId=" + doctorId;
        }
        webView.setWebViewClient(new PageWebViewClient());
        webView.setWebChromeClient(new ProgressChromeClient());
        WebSettings webSettings = webView.getSettings();
        //如果访问的页面中有JavaScript，则webview必须设置支持JavaScript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);//支持缩放
        webSettings.setBuiltInZoomControls(true);// 设置内置的缩放控件。若为false，则该WebView不可缩放
        webSettings.setDisplayZoomControls(false);//隐藏原生的缩放控件
        // With LOAD_NO_CACHE the page is fetched from the network on every load.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//关闭webview中缓存
        webSettings.setAllowFileAccess(true);//设置可以访问文件
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口
        webSettings.setLoadsImagesAutomatically(true);//支持自动加载图片
        webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式
        webView.loadUrl(url);
        webView.addJavascriptInterface(new JsBridge(), "test");// JsBridge对象映射到js的test对象

        // Fallback for pages that never report progress 100. It sleeps one second off the UI
        // thread, then closes the indicator on the UI thread if it is still showing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (isProgressShowing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoadingDelayed();
                        }
                    });

                }


            }
        }).start();
    }

    public class JsBridge {

        @JavascriptInterface
        public void BackFormChronicDisease(String s) {
            Log.e("TAG", "msg" + s);
            System.out.println("JS调用了Android的hello方法");
            finish();
        }
        @JavascriptInterface
        public void BackFromPhoneMsg() {
            Log.e("TAG", "msg");
            System.out.println("JS调用了Android的hello方法");
            finish();
        }

        @JavascriptInterface
        public void callPhone(String s) {
            System.out.println("JS调用了Android的hello方法");
            Log.e("TAG", s);
            // The page calls on its own thread; the dialog is made on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new PhoneDialog(DiseaseManagerActivity.this, s).show();
                }
            });
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public TitleBarConfig getActivityHelper() {

        return ViewConfigBuilder.createViewConfig(this);
    }
}
