/*
 * Turns a JSON text into a follow-up message with Message and Url fields: getFollowupMessage first
 * checks the text with org.json, then maps it with Gson, and falls back to an empty object when
 * the text is not a JSON object.
 */
package com.dratarex.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;

/**
 * 随访消息实体类
 */
public class FollowupMessage implements Serializable {
    /** 消息内容 */
    private String Message;
    /** URL链接 */
    private String Url;

    /**
     * 判断字符串是否为JSON格式
     * @param json JSON字符串
     * @return true表示是有效的JSON
     */
    private static boolean isJson(String json) {
        // Builds a JSONObject only to see whether parsing throws; the object itself is discarded.
        try {
            new JSONObject(json);
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    /**
     * 解析JSON字符串为随访消息对象
     * @param jsonStr JSON字符串
     * @return 随访消息对象
     */
    public static FollowupMessage getFollowupMessage(String jsonStr) {
        if (isJson(jsonStr)) {
            // A plain Gson maps JSON keys to field names as written, so the keys must be Message
            // and Url with capitals; other keys are ignored.
            Gson parser = new Gson();
            FollowupMessage item = parser.fromJson(jsonStr, FollowupMessage.class);
            // Both return paths yield a non-null object, with null fields when nothing was mapped.
            return null == item ? new FollowupMessage() : item;
        }
        return new FollowupMessage();
    }

    public String getMessage() {
        return Message;
    }

    public String getUrl() {
        return Url;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public void setUrl(String url) {
        Url = url;
    }
}
