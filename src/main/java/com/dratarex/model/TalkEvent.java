package com.dratarex.model;

import java.io.Serializable;

/**
 * 通话事件实体类
 */
public class TalkEvent implements Serializable {
    /** 申请通话取消 */
    public static final int ONAPPLYTALKCANCEL = 1;
    /** 同意通话 */
    public static final int ONAGREETALK = 2;
    /** 拒绝通话 */
    public static final int ONREJECTTALK = 3;
    /** 关闭通话 */
    public static final int ONCLOSETALK = 4;
    /** 发送呼叫 */
    public static final int SENDCALL = 0;
    /** 事件对象 */
    public Object obj;
    /** 事件类型标识 */
    public int what;
}
