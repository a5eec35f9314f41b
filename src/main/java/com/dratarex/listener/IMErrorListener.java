package com.dratarex.listener;

/**
 * 即时通讯错误监听接口
 */
public interface IMErrorListener {
    /**
     * IM错误回调
     * @param error 错误信息
     */
    void onIMError(String error);
}
