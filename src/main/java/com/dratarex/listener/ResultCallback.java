package com.dratarex.listener;

import com.dratarex.model.EventMessage;

/**
 * 结果回调接口
 */
public interface ResultCallback {
    /**
     * 操作结果回调
     * @param eventCode 事件代码（ChatMessage.EventCode）
     * @param res 事件消息结果
     */
    void onResult(int eventCode,EventMessage res);
}
