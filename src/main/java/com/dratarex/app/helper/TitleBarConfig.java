/*
 * Mutable set of window and title bar flags tied to one PageView; it stores values and decides
 * nothing, except that immersive also counts as translucent. Several setters are aliases that
 * write the same field, so whichever runs last wins.
 */
package com.dratarex.app.helper;

import com.dratarex.app.ui.PageView;

/**
 * 页面标题栏与窗口设置：由ViewConfigBuilder按页面注解生成，页面可在getActivityHelper()里再修改，
 * PageView在创建页面时按这些设置装配内容布局和标题栏。
 */
public class TitleBarConfig {

    /**
     * Fixed at construction; the config never changes which page it belongs to.
     */
    private final PageView activity;
    /** 内容布局ID（@ContentView） */
    private int contentLayout;
    /** 是否使用自定义标题栏（@CustomTitleView的值大于0） */
    private boolean customTitle;
    /** 标题栏布局ID */
    private int titleLayout;
    /** 标题资源ID（@LayoutId）：字符串作为标题文字，颜色作为标题栏背景 */
    private int pageTitle;
    /** 是否显示标题栏 */
    private boolean visible = true;
    /** 是否显示返回按钮 */
    private boolean showBack;
    /** 全屏（隐藏状态栏） */
    private boolean fullScreen;
    /** 透明状态栏，内容延伸到状态栏下 */
    private boolean translucentStatus;
    /** 沉浸式：透明状态栏，标题栏让出状态栏的高度 */
    private boolean immersive;

    public TitleBarConfig(PageView activity) {
        this.activity = activity;
    }

    public PageView getActivity() {
        return activity;
    }

    public int getContentLayout() {
        return contentLayout;
    }

    public void setContentLayout(int contentLayout) {
        this.contentLayout = contentLayout;
    }

    public boolean isCustomTitle() {
        return customTitle;
    }

    public void setCustomTitle(boolean customTitle) {
        this.customTitle = customTitle;
    }

    public int getTitleLayout() {
        return titleLayout;
    }

    public void setTitleLayout(int titleLayout) {
        this.titleLayout = titleLayout;
    }

    public int getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(int pageTitle) {
        this.pageTitle = pageTitle;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Alias of setVisible: both write visible, which starts as true.
     */
    public void setShowTitleBar(boolean show) {
        this.visible = show;
    }

    public boolean isShowBack() {
        return showBack;
    }

    public void setShowBack(boolean showBack) {
        this.showBack = showBack;
    }

    /**
     * Alias of setShowBack; showBack starts false, so the back button is off unless one of them is
     * called.
     */
    public void setBackVisible(boolean visible) {
        this.showBack = visible;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    /**
     * True if either flag is set: after setImmersive(true), setTranslucent(false) still leaves
     * this returning true, because only translucentStatus is cleared.
     */
    public boolean isTranslucentStatus() {
        return translucentStatus || immersive;
    }

    public void setTranslucent(boolean translucent) {
        this.translucentStatus = translucent;
    }

    /**
     * Alias of setTranslucent; immersive is left as it is.
     */
    public void setTransparentStatusBar(boolean transparent) {
        this.translucentStatus = transparent;
    }

    public boolean isImmersive() {
        return immersive;
    }

    public void setImmersive(boolean immersive) {
        this.immersive = immersive;
    }
}
