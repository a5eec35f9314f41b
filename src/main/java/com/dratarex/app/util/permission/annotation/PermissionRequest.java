package com.dratarex.app.util.permission.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 页面运行时需要申请的权限：value与permissions两种写法都可用，BaseActivity打开页面时逐个申请。
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface PermissionRequest {

    String[] value() default {};

    String[] permissions() default {};
}
