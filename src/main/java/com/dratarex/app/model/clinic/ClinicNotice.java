package com.dratarex.app.model.clinic;

import java.io.Serializable;

/**
 * ResponseParser.parseClinicNotices 读入的列表项（data 中的数组）
 */
public class ClinicNotice implements Serializable {
}
