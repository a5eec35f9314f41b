package com.dratarex.app.model.clinic;

import java.io.Serializable;

/**
 * ResponseParser.parseClinicAreas 读入的列表项（不带 succeed/data 包装的数组）
 */
public class ClinicArea implements Serializable {
}
