/*
 * Checks resident ID numbers: an 18-character number needs 17 digits, a real birth date at
 * positions 6 to 13 and a matching weighted check character, while a 15-digit legacy number needs
 * only a real 19yy birth date at positions 6 to 11. Both use isValidDate, which parses strictly
 * and refuses future dates.
 */
package com.idcard.validator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 居民身份证号码校验（GB 11643-1999）：18 位新号码与 15 位旧号码
 */
public class IdCardValidator {
    /** 前 17 位的加权因子 */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /** 加权和除以 11 的余数对应的校验码 */
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * 18 位：17 位数字加一位校验码（数字或 X/x），出生日期 yyyyMMdd 是真实的、不晚于今天的日期，校验码正确
     */
    public boolean isValidIdCard(String idCard) {
        if (idCard == null || !idCard.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        if (!isValidDate(idCard.substring(6, 14), "yyyyMMdd")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
        }
        // Example: seventeen 1s weigh 100 in all, 100 % 11 is 1, so the last character must be
        // '0'. A lower-case x counts as X.
        return CHECK_CODES[sum % 11] == Character.toUpperCase(idCard.charAt(17));
    }

    /**
     * 15 位旧号码：全为数字，出生日期 yyMMdd（19yy 年）是真实的日期
     */
    public boolean isValidLegacyIdCard(String idCard) {
        if (idCard == null || !idCard.matches("\\d{15}")) {
            return false;
        }
        return isValidDate("19" + idCard.substring(6, 12), "yyyyMMdd");
    }

    private static boolean isValidDate(String text, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        // Strict parsing refuses impossible days, such as month 13 or a 30th of February, instead
        // of rolling them into the next month.
        format.setLenient(false);
        try {
            Date date = format.parse(text);
            // A date of today parses to midnight, which is not after now, so it passes.
            return !date.after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }
}
