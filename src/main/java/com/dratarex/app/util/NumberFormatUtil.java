/*
 * Formats numbers with exactly two decimals and at least one integer digit, e.g. 0.5 gives "0.50".
 */
package com.dratarex.app.util;

import java.text.DecimalFormat;

/**
 * 数字格式化工具
 */
public class NumberFormatUtil {

    public static String formatDouble(double value) {
        return new DecimalFormat("#######0.00").format(value);
    }

    public static String formatFloat(float value) {
        return new DecimalFormat("#######0.00").format(value);
    }
}
