/*
 * Constant holder for the chat voice file suffix; it cannot be instantiated.
 */
package com.dratarex.app.util;

/**
 * 聊天语音文件的设置。
 */
public final class AudioFileConfig {

    /** 语音文件后缀，与录音保存的格式一致 */
    public static final String FILE_SUFFIX = ".amr";

    private AudioFileConfig() {
    }
}
