package com.dratarex.app.model.followup;

import java.io.Serializable;

/**
 * ResponseParser.parseFollowUpEvents 读入的列表项（data 中的数组）
 */
public class FollowUpEvent implements Serializable {
}
