package com.dratarex.app.modules.common.sort;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The contact index letter: pinyin initial of the first Chinese character, an English initial, or "#". */
public class PinyinHelperTest {
    private final PinyinHelper helper = PinyinHelper.getInstance();

    @Test
    public void firstLetters() {
        assertEquals("Z", helper.getFirstLetter("张三"));
        assertEquals("L", helper.getFirstLetter("吕布"));
        assertEquals("M", helper.getFirstLetter(" mary"));
        assertEquals("#", helper.getFirstLetter("1号床"));
        assertEquals("#", helper.getFirstLetter(""));
        assertEquals("#", helper.getFirstLetter(null));
    }
}
