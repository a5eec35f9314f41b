package org.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 页面标题布局：value为标题栏的布局ID，0表示页面不使用自定义标题栏。
 * (The app's own annotation beside xUtils' ContentView; read by ViewConfigBuilder.)
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface CustomTitleView {

    int value();
}
