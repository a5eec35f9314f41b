/*
 * Builds a TitleBarConfig for a page from annotations on its class or on the nearest superclass
 * that has them. ContentView sets the content layout. A CustomTitleView value above zero turns on
 * the custom title with that layout and takes the page title from LayoutId. Each finder climbs
 * superclasses until it finds the annotation or reaches null, with no PageView cut-off.
 */
package com.dratarex.app.util;

import com.dratarex.app.c.LayoutId;
import com.dratarex.app.ui.PageView;
import com.dratarex.app.helper.TitleBarConfig;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.CustomTitleView;

/**
 * 视图配置生成器
 */
public class ViewConfigBuilder {

    /**
     * 构建视图配置对象
     */
    public static TitleBarConfig createViewConfig(PageView activity) {
        TitleBarConfig config = new TitleBarConfig(activity);
        //获取布局ID
        ContentView contentViewAnnotation = findContentView(activity.getClass());
        // Without ContentView anywhere in the hierarchy, the content layout stays at whatever
        // TitleBarConfig sets by default.
        if (contentViewAnnotation != null) {
            config.setContentLayout(contentViewAnnotation.value());
        }
        //判断是否使用自定义的页面标题布局
        CustomTitleView customTitleViewAnnotation = findCustomTitleView(activity.getClass());
        if (customTitleViewAnnotation != null) {
            // A value of 0 or below turns the custom title off; with no CustomTitleView at all,
            // neither branch runs and setCustomTitle is not called.
            if (customTitleViewAnnotation.value() > 0) {
                config.setCustomTitle(true);
                //获取标题布局ID
                config.setTitleLayout(customTitleViewAnnotation.value());
                //获取页面标题
                LayoutId pageTitleAnnotation = findPageTitleAnnotation(activity.getClass());
                // LayoutId is read only when the custom title is on.
                if (pageTitleAnnotation != null) {
                    config.setPageTitle(pageTitleAnnotation.value());
                }
            } else {
                config.setCustomTitle(false);
            }
        }
        return config;
    }

    private static CustomTitleView findCustomTitleView(Class<?> target) {
        if (target == null) {
            return null;
        }
        CustomTitleView view = target.getAnnotation(CustomTitleView.class);
        if (view == null) {
            return findCustomTitleView(target.getSuperclass());
        }
        return view;
    }

    private static ContentView findContentView(Class<?> target) {
        if (target == null) {
            return null;
        }
        ContentView contentView = target.getAnnotation(ContentView.class);
        if (contentView == null) {
            return findContentView(target.getSuperclass());
        }
        return contentView;
    }

    private static LayoutId findPageTitleAnnotation(Class<?> target) {
        if (target == null) {
            return null;
        }
        LayoutId titleAnnotation = target.getAnnotation(LayoutId.class);
        if (titleAnnotation == null) {
            return findPageTitleAnnotation(target.getSuperclass());
        }
        return titleAnnotation;
    }
}
