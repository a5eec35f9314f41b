package com.dratarex.app.model.clinic;

import java.io.Serializable;

/**
 * ResponseParser.parseClinicDoctors 读入的列表项（不带包装的数组）
 */
public class ClinicDoctor implements Serializable {
}
