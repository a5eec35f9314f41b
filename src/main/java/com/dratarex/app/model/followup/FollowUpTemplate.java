package com.dratarex.app.model.followup;

import java.io.Serializable;

/**
 * ResponseParser.parseFollowUpTemplates 读入的列表项（data 中的数组）
 */
public class FollowUpTemplate implements Serializable {
}
