/*
 * Finds the DependsOn annotation of a page class or of its nearest annotated superclass, stopping
 * at PageView. It then decides from that annotation whether a page is a home-jump page.
 */
package com.dratarex.app.util;

import com.dratarex.app.c.DependsOn;
import com.dratarex.app.ui.PageView;

/**
 * Home跳转支持
 */
public class HomeJumpSupport {

    /**
     * Home跳转查找器
     */
    public static final class HomeJumpLookup {

        /**
         * 获取指定页面的Home跳转对象
         */
        public static DependsOn getHomeJump(Class<?> target) {
            if (target == null) return null;
            // PageView itself is never inspected, so the search ends with null there.
            if (target.equals(PageView.class)) return null;
            DependsOn dependsOn = target.getAnnotation(DependsOn.class);
            if (dependsOn == null) {
                return getHomeJump(target.getSuperclass());
            }
            return dependsOn;
        }

        /**
         * 判断指定页面是否属于Home跳转的页面
         */
        public static boolean isHomeJump(Class<?> target) {
            DependsOn dependsOn = HomeJumpLookup.getHomeJump(target);
            if (dependsOn != null && dependsOn.value().length > 0) {
                for (Class<?> clz: dependsOn.value()) {
                    // The annotation may come from a superclass, but only a listed class counts:
                    // if A lists A and B extends A unannotated, isHomeJump(B) is false.
                    if (target.equals(clz)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

}
