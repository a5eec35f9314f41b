package com.dratarex.app.model.clinic;

import java.io.Serializable;

/**
 * ResponseParser.parseClinicPatient / parseClinicPatients 读入的对象（不带包装）
 */
public class ClinicPatient implements Serializable {
}
