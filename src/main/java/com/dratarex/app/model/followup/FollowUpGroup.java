package com.dratarex.app.model.followup;

import java.io.Serializable;

/**
 * ResponseParser.parseFollowUpGroups 读入的列表项（data 中的数组）
 */
public class FollowUpGroup implements Serializable {
}
