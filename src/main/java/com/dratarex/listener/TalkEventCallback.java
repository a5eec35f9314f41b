package com.dratarex.listener;

import com.dratarex.model.TalkEvent;

/**
 * 通话事件回调接口
 */
public interface TalkEventCallback {
    /**
     * 通话事件回调
     * @param event 通话事件对象
     */
    void onEvent(TalkEvent event);
}
