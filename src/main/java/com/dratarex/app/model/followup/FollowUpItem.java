package com.dratarex.app.model.followup;

import java.io.Serializable;

/**
 * ResponseParser.parseFollowUpItems 读入的列表项（data 中的数组）
 */
public class FollowUpItem implements Serializable {
}
