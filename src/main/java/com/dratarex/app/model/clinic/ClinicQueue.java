package com.dratarex.app.model.clinic;

import java.io.Serializable;

/**
 * ResponseParser.parseClinicQueues 读入的列表项（不带包装的数组）
 */
public class ClinicQueue implements Serializable {
}
