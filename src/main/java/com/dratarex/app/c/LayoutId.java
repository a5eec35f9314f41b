/*
 * Runtime-retained type annotation carrying one int value, readable through reflection at run
 * time.
 */
package com.dratarex.app.c;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface LayoutId {

    int value();
}
