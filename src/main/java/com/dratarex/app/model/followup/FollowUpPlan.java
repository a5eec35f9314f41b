package com.dratarex.app.model.followup;

import java.io.Serializable;

/**
 * ResponseParser.parseFollowUpPlans 读入的列表项（data 中的数组）
 */
public class FollowUpPlan implements Serializable {
}
