package com.dratarex.app.model.followup.record;

import java.io.Serializable;

/**
 * ResponseParser.parseRecordSummary 读入的对象（data）
 */
public class RecordSummary implements Serializable {
}
