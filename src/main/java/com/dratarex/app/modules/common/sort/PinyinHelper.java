/*
 * Maps a name to a one-character index for sorting and grouping. An ASCII letter is upper-cased
 * and a Chinese character gives the first letter of its first pinyin reading. Anything else,
 * including a blank name, gives "#". One shared instance holds the uppercase, toneless output
 * format.
 */
package com.dratarex.app.modules.common.sort;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 取名字的拼音首字母（pinyin4j），联系人按它排序分组。
 */
public class PinyinHelper {

    private static PinyinHelper instance;

    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private PinyinHelper() {
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    public static synchronized PinyinHelper getInstance() {
        if (instance == null) {
            instance = new PinyinHelper();
        }
        return instance;
    }

    /** 第一个字的拼音首字母（大写）；英文字母取其大写；空名字或其他字符为"#" */
    public String getFirstLetter(String name) {
        if (name == null || name.trim().isEmpty()) {
            return "#";
        }
        char first = name.trim().charAt(0);
        // Only ASCII letters take this branch; " alice" is trimmed to "alice" and gives "A".
        if ((first >= 'a' && first <= 'z') || (first >= 'A' && first <= 'Z')) {
            return String.valueOf(Character.toUpperCase(first));
        }
        try {
            String[] pinyins = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(first, format);
            // pinyin4j returns null for characters that are not Chinese, such as digits; a
            // character with several readings yields several entries, and only the first is used.
            if (pinyins != null && pinyins.length > 0 && !pinyins[0].isEmpty()) {
                return pinyins[0].substring(0, 1);
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // 格式组合固定为大写、无声调，不会出现
        }
        return "#";
    }
}
