package com.dratarex.listener;

import com.dratarex.model.EventMessage;

/**
 * 消息状态监听接口
 */
public interface MessageStatusListener {
    /**
     * 消息状态变化回调
     * @param id 消息ID
     * @param isAudioMsg 是否为音频消息
     * @param event 事件消息
     */
    void onStatusChanged(int id,boolean isAudioMsg,EventMessage event);
    /**
     * 消息时间戳更新回调
     * @param id 消息ID
     * @param isAudioMsg 是否为音频消息
     * @param stamp 时间戳数组
     */
    void onTimestampsUpdated(int id,boolean isAudioMsg,long[] stamp);
    /**
     * 消息标记变化回调
     * @param messageId 消息ID
     * @param isAudio 是否为音频消息
     */
    void onFlagChanged(int messageId,boolean isAudio);
}
