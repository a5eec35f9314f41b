/*
 * Result callback base: subclasses must handle success and error, while onCancelled and onFinished
 * do nothing unless overridden.
 */
package com.dratarex.app.api;

/**
 * 网络请求结果回调：HttpApi把xUtils的结果转交到这里，onError收到的是拼好的错误文本。
 */
public abstract class UploadCallback<T> {

    public abstract void onSuccess(T result);

    public abstract void onError(String error);

    /** 请求被取消，参数为取消原因 */
    public void onCancelled(String message) {
    }

    /** 请求结束（成功、失败或取消之后都会调用） */
    public void onFinished() {
    }
}
