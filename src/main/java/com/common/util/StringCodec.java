package com.common.util;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * 二维码内容的编码与解码：本应用生成的名片二维码把 JSON 文字按 UTF-8 转为 Base64（URL 安全、无换行），
 * 扫描后用 decode 还原
 */
public class StringCodec {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP;

    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(UTF8), FLAGS);
    }

    /**
     * encode 的逆运算；不是本应用生成的内容（无法按 Base64 解出）返回 null
     */
    public static String decode(String encoded) {
        if (encoded == null) {
            return null;
        }
        try {
            return new String(Base64.decode(encoded.trim(), FLAGS), UTF8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
