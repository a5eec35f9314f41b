package com.dratarex.listener;

import com.dratarex.model.TalkEvent;

/**
 * 通话事件监听接口
 */
public interface TalkEventListener {
    /**
     * 通话事件触发
     * @param event 通话事件对象
     */
    void onTalkEvent(TalkEvent event);
}
