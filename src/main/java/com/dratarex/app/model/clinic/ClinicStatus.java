package com.dratarex.app.model.clinic;

import java.io.Serializable;

/**
 * ResponseParser.parseClinicStatus 读入的对象（不带包装）
 */
public class ClinicStatus implements Serializable {
}
