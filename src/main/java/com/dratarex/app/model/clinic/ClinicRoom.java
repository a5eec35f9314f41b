package com.dratarex.app.model.clinic;

import java.io.Serializable;

/**
 * ResponseParser.parseClinicRoom / parseClinicRooms 读入的对象（不带包装）
 */
public class ClinicRoom implements Serializable {
}
