package com.dratarex.app.util;

import java.text.DecimalFormat;

/**
 * 数字显示格式。
 */
public final class FormatUtils {

    private FormatUtils() {
    }

    /** 最多保留两位小数，去掉末尾的0：12.0显示为12，12.50显示为12.5 */
    public static String formatFloat(float value) {
        return new DecimalFormat("0.##").format(value);
    }
}
