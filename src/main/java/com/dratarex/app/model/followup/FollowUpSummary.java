package com.dratarex.app.model.followup;

import java.io.Serializable;

/**
 * ResponseParser.parseFollowUpSummary 读入的对象（data）
 */
public class FollowUpSummary implements Serializable {
}
