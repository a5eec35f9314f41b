package com.dratarex.model;

import java.io.Serializable;

/**
 * 即时通讯事件的内容：ChatEventHandler 按事件填入，交给页面的 onResult / onStatusChanged。
 * 各事件用到哪些字段见 ChatEventHandler。
 */
public class EventMessage implements Serializable {

    public int id;          //消息id、问诊id或事件类型
    public int targetId;    //对方id或房间号
    public int senderId;    //发送人id；发送结果中为本地消息id
    public int serverId;    //发送结果中服务器给出的消息id
    public int type;        //消息类型
    public int state;       //状态
    public boolean success; //发送是否成功
    public String info;     //附加信息
    public String content;  //消息内容
    public long[] ids;      //已接收的消息id
}
