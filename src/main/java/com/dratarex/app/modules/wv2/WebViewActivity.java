/*
 * Shows a web page in a screen whose behavior is set by intent extras read in initViews: load a
 * URL or an HTML string, show or hide the progress bar and menu, and in select or send mode show a
 * native button that finishes with RESULT_OK. initViews builds the BrowserWrapper that every later
 * call uses, and the lifecycle methods forward resume, pause, destroy and activity results to it.
 * Page-load callbacks keep the caption on the page title and, in select or send mode, run script
 * to hide the page's own submit button. As the CustomWebHandler, the activity receives the page's
 * bridge actions; of these, submit, feedback and phone calls act.
 */
package com.dratarex.app.modules.wv2;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.dialog.PhoneDialog;
import com.dratarex.app.modules.personal.FeedbackActivity;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.browser.BrowserWrapper;
import com.dratarex.browser.bridge.CustomWebHandler;
import com.dratarex.browser.listener.PageLoadListener;
import com.dratarex.browser.webview.WebViewWidget;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.CustomTitleView;

/**
 * 带WebView的页面
 */
@ContentView(R.layout.activity_commom_webview2)
@CustomTitleView(R.layout.layout_captionview_webview2)
public class WebViewActivity extends BaseActivity implements CustomWebHandler {

  private TextView captionView;
  private TextView closeButton;
  private ImageView goBackButton;

  private WebViewWidget webViewWidget;

  private String url;

  private String htmlData;
  private BrowserWrapper webViewController;

  /**
   * WEBVIEW加载类型，0：URL, 1: HTML
   */
  private int loadType = 0;
  /**
   * Display and mode flags, all overwritten in initViews from intent extras; the values here match
   * the extras' defaults.
   */
  private boolean showProgressBar = true;
  private boolean showMenu = false;
  /**
   * 选择模式
   */
  private boolean selectMode = false;

  /**
   * 发送模式
   */
  private boolean sendMode = false;

  /**
   * 发送模式下按钮显示为【发送】
   */
  private boolean useSendTag = false;


  /**
   * 菜单布局容器
   */
  private LinearLayout menuLayout;
  /**
   * Native submit-style button, made visible only in select or send mode.
   */
  private TextView flupButton;

  @Override
  public boolean shouldCheckNetwork() {
    return false;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Relies on initViews having created webViewController; every result is handed on to the
    // browser wrapper after the base class sees it.
    webViewController.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // webViewController is only set in initViews, so the null checks here and in onResume and
    // onPause cover a lifecycle call before it exists.
    if (webViewController != null)
      webViewController.destroyWebView();
  }

  @Override
  public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
    // Back first walks the page history. Back with no history left closes the page before the
    // default key handling; other keys go straight to the default handling.
    if (keyCode == android.view.KeyEvent.KEYCODE_BACK && webViewController.canGoBack()) {
      webViewController.goBack();
      return true;
    }
    if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
      close();
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onResume() {
    super.onResume();
    if (webViewController != null)
      webViewController.resumeWebView();
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (webViewController != null)
      webViewController.pauseWebView();
  }

  @Override
  public void initViews() {
    captionView = (TextView) findViewById(R.id.tv_caption);

    menuLayout = (LinearLayout) findViewById(R.id.ll_menu);

    webViewWidget = (WebViewWidget) findViewById(R.id.view_webviewwidget);
    flupButton = (TextView) findViewById(R.id.btn_flup_button);

    closeButton = (TextView) findViewById(R.id.btn_caption_close);

    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        WebViewActivity.this.close();
      }
    });

    goBackButton = (ImageView) findViewById(R.id.iv_go_back);

    // Instrumentation.sendKeyDownUpSync may not be called from the main thread, so a worker thread
    // injects a back key press, which then goes through onKeyDown like a hardware back.
    goBackButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        new Thread() {
          @Override
          public void run() {
            try {
              Instrumentation inst = new Instrumentation();
              inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
            } catch (Exception e) {
              Log.e("back", "Exception when onBack:" + e.toString());
            }
          }
        }.start();
      }
    });

    //设置参数
    showProgressBar = getBooleanExtra("WEBVIEW_LOAD_SHOW_PROGRESSBAR", true);
    showMenu = getBooleanExtra("WEBVIEW_LOAD_SHOW_MENU", false);

    selectMode = getBooleanExtra("WEBVIEW_LOAD_FLUP_SELECTMODE", false);
    sendMode = getBooleanExtra("WEBVIEW_LOAD_FLUP_SENDMODE", false);
    useSendTag = getBooleanExtra("WEBVIEW_LOAD_FLUP_USESENDTAG", false);

    // Select mode alone keeps the layout's button text; send mode shows the add label, which is
    // replaced by the send label when useSendTag is set. useSendTag has no effect without send
    // mode.
    if (selectMode || sendMode) {
      flupButton.setVisibility(View.VISIBLE);
      if (sendMode) {
        flupButton.setText(getStringRes(R.string.flup_add));
        if (useSendTag) {
          flupButton.setText(getStringRes(R.string.flup_send));
        }
      }
      flupButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The result carries only the mode flags that are true, so a caller in both modes gets
          // both keys, and one in select mode alone gets only the select key.
          Intent intent = new Intent();
          Bundle bundle = new Bundle();
          if (WebViewActivity.this.selectMode) {
            bundle.putBoolean("WEBVIEW_LOAD_FLUP_SELECTMODE", true);
          }
          if (WebViewActivity.this.sendMode) {
            bundle.putBoolean("WEBVIEW_LOAD_FLUP_SENDMODE", true);
          }
          intent.putExtras(bundle);
          setResult(RESULT_OK, intent);
          WebViewActivity.this.close();
        }
      });
    }

    // Any type other than 1 loads a URL, so only one of url and htmlData is read from the extras.
    loadType = getIntExtra("WEBVIEW_LOAD_TYPE");
    if (loadType == 1) {
      htmlData = getStringExtra("WEBVIEW_LOAD_DATA");
    } else {
      url = getStringExtra("WEBVIEW_LOAD_URL");
    }

    menuLayout.setVisibility(showMenu ? View.VISIBLE : View.GONE);
    webViewWidget.setHideProgressBar(!showProgressBar);
    // The app name is a placeholder caption until the first page starts loading.
    captionView.setText(getResources().getString(io.agora.R.string.app_name));

    webViewController = new BrowserWrapper(WebViewActivity.this, webViewWidget, new PageLoadListener() {
      @Override
      public void onPageFinishedLoading(String string) {
        // Replaces the loading text set in onPageStarted with the page's title.
        captionView.setText(webViewController.getWebView().getTitle());
        //如果用于选择模式和发送模式，就隐藏网页提交按钮
        if (selectMode || sendMode) {
          // A fresh helper runs for every finished page, so each page loaded in these modes gets
          // its submit button hidden again.
          WebViewSubmitHelper qvSubmitHelper = new WebViewSubmitHelper(WebViewActivity.this, webViewController);
          qvSubmitHelper.hideSubmitButton();
        }
      }

      @Override
      public void onPageStarted(String url) {
        captionView.setText("加载中....");
      }

      @Override
      public void onProgressChanged(int value) {
      }

      @Override
      public void onReceivedError(int errorCode, String description, String failingUrl) {
      }
    });

    // Set before loading so bridge actions from the first page already reach this activity.
    webViewController.setCustomHandler(this);
    if (loadType == 1) {
      webViewController.loadHtml(htmlData);
    } else {
      webViewController.loadUrl(url);
    }
  }


  @Override
  public void onShare() {
  }

  @Override
  public void onRefresh() {
  }

  @Override
  public void onCopyLink() {
  }

  @Override
  public void onOpenInBrowser() {
  }

  @Override
  public void onSubmitFinished() {
    // Unlike the native button, this result carries no intent data, so the caller gets RESULT_OK
    // without mode flags.
    setResult(RESULT_OK);
    close();
  }

  @Override
  public void onCollect() {

  }

  @Override
  public void onGoHome() {

  }

  @Override
  public void onShowMore() {

  }

  @Override
  public void onFeedback() {
    startActivity(new Intent(this, FeedbackActivity.class));
  }

  @Override
  public void onOpenUrl(String url) {

  }

  @Override
  public void onCallPhone(String phoneNumber) {
    // A null or empty number shows no dialog.
    if (!TextUtils.isEmpty(phoneNumber)) {
      new PhoneDialog(this, phoneNumber).show();
    }
  }
}
