package com.dratarex.app.model.followup.record;

import java.io.Serializable;

/**
 * ResponseParser.parseRecordDetail 读入的对象（data）
 */
public class RecordDetail implements Serializable {
}
