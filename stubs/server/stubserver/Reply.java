// Stands in for the app's backend (its HTTP API and websocket), which can't be had: part of the stub server.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/**
 * An HTTP answer. Most of the app's parsers (ResponseParser.isSucceed, parseData, parseMsg)
 * read the envelope {"succeed":..,"msg":..,"data":..}; a few read a bare object.
 */
public class Reply {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    public final int status;
    public final String contentType;
    public final byte[] body;

    public Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    /** {"succeed":true,"msg":"","data":data}; data may be any value Gson can write, or null. */
    public static Reply ok(Object data) {
        return envelope(200, true, "", data);
    }

    /** {"succeed":false,"msg":msg,"data":null} */
    public static Reply fail(String msg) {
        return envelope(200, false, msg, null);
    }

    public static Reply envelope(int status, boolean succeed, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("succeed", succeed);
        o.addProperty("msg", msg);
        o.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return json(status, o);
    }

    /** A bare JSON value, without the envelope. */
    public static Reply json(int status, JsonElement value) {
        return new Reply(status, "application/json; charset=utf-8",
                GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    /** The answer to a request without a known token. */
    public static Reply notLoggedIn() {
        return envelope(401, false, "请先登录", null);
    }
}
