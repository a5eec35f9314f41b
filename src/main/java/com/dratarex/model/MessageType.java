package com.dratarex.model;

/**
 * 消息类型：页面的 getRequestType() 返回其一，BaseActivity 把它设为 ImManager 的会话状态；
 * ImManager 在相应页面打开时不再弹出同类通知（聊天页 CHAT 即 TALK_CHAT，问诊页 ASK 即 TALK_QUESTION）。
 */
public class MessageType {
    /** 无会话 */
    public static final int TALK_NONE = 0;
    /** 聊天中 */
    public static final int TALK_CHAT = 1;
    /** 问诊中 */
    public static final int TALK_QUESTION = 2;
    /** 离开问诊页后 */
    public static final int TALK_ASKED = 3;
    /** 通话中 */
    public static final int TALK_INCALL = 4;

    /** 普通页面 */
    public static final int NORMAL = TALK_NONE;
    /** 消息列表 */
    public static final int DEFAULT_TYPE = TALK_NONE;
    /** 聊天 */
    public static final int CHAT = TALK_CHAT;
    /** 问诊 */
    public static final int ASK = TALK_QUESTION;
    /** 会诊 */
    public static final int CONSULTATION = 5;
    /** 转诊 */
    public static final int REFERRAL = 6;
    /** 转诊与会诊 */
    public static final int REFERRAL_CONSULTATION = 7;
}
