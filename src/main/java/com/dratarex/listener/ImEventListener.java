package com.dratarex.listener;

import org.json.JSONArray;

import com.dratarex.model.TalkEvent;

/**
 * 即时通讯事件监听接口
 */
public interface ImEventListener {
    /**
     * 账号在另一台设备上登录的回调（onRemote）
     */
    void onLoggedInElsewhere();
    /**
     * 消息已送达对方的回调（onArrive）
     * @param messageId 消息ID
     */
    void onMessageArrived(int messageId);
    /**
     * 血压报警回调（onBloodAlarm）
     * @param memId 成员ID
     * @param systolic 收缩压（高压）
     * @param diastolic 舒张压（低压）
     */
    void onBloodPressureAlarm(int memId,int systolic,int diastolic);
    /**
     * 收到提问消息的回调（onAskReceive）
     * @param questionId 问题ID
     * @param sender 发送人ID
     * @param senderType 发送人类型
     * @param senderName 发送人名称
     * @param messageId 消息ID
     * @param sendTime 发送时间
     * @param msgType 消息类型
     * @param content 消息内容
     */
    void onAskMessageReceived(int questionId,int sender,int senderType,String senderName,int messageId,long sendTime,int msgType,String content);
    /**
     * 收到好友申请的回调（onApplyFriend）
     * @param sender 发送人ID
     * @param senderType 发送人类型
     * @param senderName 发送人名称
     * @param messageId 申请消息ID
     */
    void onFriendRequest(int sender,int senderType,String senderName,int messageId);
    /**
     * 收到聊天消息的回调（onReceive）
     * @param sender 发送人ID
     * @param senderType 发送人类型
     * @param senderName 发送人名称
     * @param messageId 消息ID
     * @param sendTime 发送时间
     * @param msgType 消息类型
     * @param content 消息内容
     */
    void onChatMessageReceived(int sender,int senderType,String senderName,int messageId,long sendTime,int msgType, String content);
    /**
     * 收到会诊/转诊申请的回调（onApplyConsultation）
     * @param requestId 申请记录ID
     * @param senderName 发起人名称
     * @param consultType 申请类型：0转诊，1会诊
     * @param messageType 消息类型
     */
    void onConsultationRequest(int requestId,String senderName,int consultType,int messageType);
    /**
     * 通话事件回调
     * @param event 通话事件对象
     */
    void onTalkEvent(TalkEvent event);
    /**
     * 设置消息状态监听
     * @param statusListener 消息状态监听器
     */
    void setMessageStatusListener(MessageStatusListener statusListener);
    /**
     * 设置结果回调
     * @param callback 结果回调
     */
    void setResultCallback(ResultCallback callback);
    /**
     * 设置通话事件回调
     * @param callback 事件回调
     */
    void setTalkEventCallback(TalkEventCallback callback);
    /**
     * 好友申请（ApplyFriend）的发送结果回调
     * @param success 是否成功
     */
    void onFriendRequestSent(boolean success);
    /**
     * 消息（send / AskSend）的发送结果回调
     * @param success 是否成功
     * @param localId 本地消息ID
     * @param serverId 服务器分配的消息ID，失败时为0
     * @param msgType 消息类型
     * @param message 成功时为消息内容，失败时为错误信息
     */
    void onMessageSent(boolean success,int localId,int serverId,int msgType,String message);
    /**
     * 已读回执（Accepts）的发送结果回调
     * @param success 是否成功
     * @param messageIds 消息ID数组，失败时为null
     */
    void onReadReceiptsSent(boolean success,JSONArray messageIds);
    /**
     * 对方已读多条消息的回调（onAccepts）
     * @param messageIds 消息ID数组
     */
    void onMessagesRead(int[] messageIds);
    /**
     * 连接已打开的回调（onOpen）
     */
    void onConnected();
    /**
     * 对方已读一条消息的回调（onAccept）
     * @param messageId 消息ID
     */
    void onMessageRead(int messageId);
    /**
     * 邀请医生转诊的回调（onApplyReferral）
     * @param referralId 转诊ID
     * @param medicalId 医疗ID
     * @param referralName 名称
     * @param type 类型
     */
    void onReferralRequest(int referralId,int medicalId,String referralName,int type);
}
