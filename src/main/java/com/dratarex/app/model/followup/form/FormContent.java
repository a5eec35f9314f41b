package com.dratarex.app.model.followup.form;

import java.io.Serializable;

/**
 * ResponseParser.parseFormContent 读入的对象（data）
 */
public class FormContent implements Serializable {
}
