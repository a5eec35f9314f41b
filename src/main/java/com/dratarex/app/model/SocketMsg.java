package com.dratarex.app.model;

import java.io.Serializable;

/**
 * ResponseParser.parseSocketMsg 读入的整条消息（不取 data）
 */
public class SocketMsg implements Serializable {
}
