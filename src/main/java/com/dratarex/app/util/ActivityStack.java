/*
 * Keeps a process-wide stack of activities and finishes them one at a time, all together, or all
 * but the home screen. Activities enter only through push; nothing here adds them automatically.
 */
package com.dratarex.app.util;

import android.support.v7.app.AppCompatActivity;

import com.dratarex.app.yunyidoctor.YunYiDoctorActivity;

import java.util.Stack;

/**
 * Activity管理
 */
public class ActivityStack {

    private static Stack<AppCompatActivity> stack = new Stack<AppCompatActivity>();

    public static int size() {
        return stack.size();
    }

    public static void push(AppCompatActivity activity) {
        stack.push(activity);
    }

    /**
     * 结束一个Activity
     */
    public static void finishActivity(AppCompatActivity activity) {
        if (activity != null) {
            // The activity is removed from tracking even when it is already finishing, and in that
            // case it is not finished again.
            stack.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public static boolean containsHomeActivity() {
        for (AppCompatActivity activity : stack) {
            // Exact class match: a subclass of the home activity does not count.
            if (activity.getClass().equals(YunYiDoctorActivity.class)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 结束所有Activity
     */
    public static void finishAll() {
        for (AppCompatActivity activity: stack) {
            if (activity != null) {
                activity.finish();
            }
        }
        stack.clear();
    }

    /**
     * 跳转至Home页
     */
    public static void goHome() {
        for (AppCompatActivity activity: stack) {
            if (!activity.getClass().equals(YunYiDoctorActivity.class)) {
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
        // The whole stack is cleared, so the home activity stays open but is no longer tracked.
        stack.clear();
    }
}
