package com.dratarex.app.model.flup;

import java.io.Serializable;

/**
 * HttpApi.saveMedTransfer 以 JSON 提交的转诊信息
 */
public class MedTransfer implements Serializable {
}
