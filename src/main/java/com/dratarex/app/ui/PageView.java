/*
 * Base activity that builds its window before any subclass code runs. onCreate takes the
 * TitleBarConfig from getActivityHelper and applies the full-screen and translucent-status flags.
 * It then either stacks a title layout above the content in a vertical LinearLayout or sets the
 * content layout alone. Finally it shows the back view if asked, injects annotated views with
 * xUtils and calls initActivity, so subclasses can use injected fields there. onResume shows a
 * toast when shouldCheckNetwork is overridden to return true and no network is connected.
 */
package com.dratarex.app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dratarex.app.helper.TitleBarConfig;
import com.dratarex.app.util.ViewConfigBuilder;
import com.dratarex.app.yunyidoctor.R;

import org.xutils.x;

/**
 * 页面基类：按getActivityHelper()给出的设置装配窗口、标题栏和内容布局，注入视图后调用initActivity()。
 */
public abstract class PageView extends AppCompatActivity {

    /**
     * Kept so applyPageTitle can check the translucent-status setting after onCreate has read the
     * config.
     */
    private TitleBarConfig titleBarConfig;
    private View titleView;

    /** 视图装配并注入之后调用 */
    public abstract void initActivity();

    /** 页面的标题栏设置，子类可在返回前修改 */
    public TitleBarConfig getActivityHelper() {
        return ViewConfigBuilder.createViewConfig(this);
    }

    /** 返回true时，页面回到前台时检查网络连接 */
    public boolean shouldCheckNetwork() {
        return false;
    }

    /** 设置内容布局之前调用，可在这里设置窗口标志 */
    protected void beforeSetContentView() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before any content view is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        beforeSetContentView();

        TitleBarConfig config = getActivityHelper();
        this.titleBarConfig = config;
        Window window = getWindow();
        if (config.isFullScreen()) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // FLAG_TRANSLUCENT_STATUS first exists at API level 19.
        if (config.isTranslucentStatus() && Build.VERSION.SDK_INT >= 19) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        // The wrapped layout is built only when a custom title is wanted, a title layout resource
        // is given and the title is visible. Otherwise only the content layout is set, and with no
        // content layout either, no view is set at all.
        if (config.isCustomTitle() && config.getTitleLayout() > 0 && config.isVisible()) {
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            titleView = inflater.inflate(config.getTitleLayout(), root, false);
            root.addView(titleView);
            if (config.getContentLayout() > 0) {
                View content = inflater.inflate(config.getContentLayout(), root, false);
                // A height of 0 with weight 1 lets the content take all the space left below the
                // title.
                root.addView(content, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
            }
            setContentView(root);
            applyPageTitle(config.getPageTitle());
            // In immersive mode the title's top padding grows by the status bar height, so its
            // contents sit below a translucent status bar.
            if (config.isImmersive() && Build.VERSION.SDK_INT >= 19) {
                titleView.setPadding(titleView.getPaddingLeft(),
                        titleView.getPaddingTop() + getStatusBarHeight(),
                        titleView.getPaddingRight(), titleView.getPaddingBottom());
            }
        } else if (config.getContentLayout() > 0) {
            setContentView(config.getContentLayout());
        }

        // Searched across the whole window, so it finds an iv_back in either the title or the
        // content layout; this code only makes it visible and never hides it.
        View back = findViewById(R.id.iv_back);
        if (back != null && config.isShowBack()) {
            back.setVisibility(View.VISIBLE);
        }

        // Injection runs on the decor view after the layout is set, so views from both the title
        // and the content can be bound.
        x.view().inject(this, window.getDecorView());
        initActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (shouldCheckNetwork() && !isNetworkConnected()) {
            Toast.makeText(this, "网络连接不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    /** 标题资源：字符串显示在标题文字上，颜色作为标题栏背景 */
    private void applyPageTitle(int resId) {
        // A zero resource, or no title view, leaves the title untouched; there is no title view
        // unless the wrapped layout was built.
        if (resId == 0 || titleView == null) {
            return;
        }
        Resources res = getResources();
        // The resource type decides how it is used: an R.string id sets the caption, and an
        // R.color id paints the title background.
        String type = res.getResourceTypeName(resId);
        if ("string".equals(type)) {
            TextView caption = (TextView) titleView.findViewById(R.id.tv_caption);
            if (caption != null) {
                caption.setText(resId);
            }
        } else if ("color".equals(type)) {
            titleView.setBackgroundColor(res.getColor(resId));
            // setStatusBarColor exists from API 21; with a translucent status bar the color stays
            // on the title background only.
            if (Build.VERSION.SDK_INT >= 21 && !titleBarConfig.isTranslucentStatus()) {
                getWindow().setStatusBarColor(res.getColor(resId));
            }
        }
    }

    protected int getStatusBarHeight() {
        // Looks up the platform's status_bar_height dimension by name and gives 0 if the platform
        // has none.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    private boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as disconnected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
