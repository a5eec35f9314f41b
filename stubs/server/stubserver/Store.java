// Stands in for the app's backend (its HTTP API and websocket), which can't be had: part of the stub server.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's state, all in memory. Seeded from the data file: every top-level array there
 * becomes a table of JSON records (doctors, patients, hospitals, departments, articles...),
 * "settings" and "dicts" stay objects. Records use the field names the app's models read.
 * Everything the server learns later (accounts, tokens, codes, uploads, crash reports) lives
 * here too. Callers hold the StubServer lock while they read or change it.
 */
public class Store {

    /** An uploaded or served file. */
    public static class StoredFile {
        public final String contentType;
        public final byte[] data;

        public StoredFile(String contentType, byte[] data) {
            this.contentType = contentType;
            this.data = data;
        }
    }

    public final JsonObject settings;
    public final JsonObject dicts;
    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();

    /** Login token -> SysUserId */
    public final Map<String, Integer> tokens = new HashMap<>();
    /** Image-code key -> the digits drawn in it */
    public final Map<String, String> captchas = new HashMap<>();
    /** "purpose:mobile" -> SMS code issued and not yet used */
    public final Map<String, String> smsCodes = new HashMap<>();
    /** File name under /files/ -> content */
    public final Map<String, StoredFile> files = new HashMap<>();
    /** Crash reports received, oldest first */
    public final List<String> crashReports = new ArrayList<>();
    public String lastCaptchaText;

    Store(Path dataFile) throws IOException {
        JsonObject root;
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(reader).getAsJsonObject();
        }
        settings = root.has("settings") ? root.getAsJsonObject("settings") : new JsonObject();
        dicts = root.has("dicts") ? root.getAsJsonObject("dicts") : new JsonObject();
        for (Map.Entry<String, JsonElement> e : root.entrySet()) {
            if (e.getValue().isJsonArray()) {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonElement row : e.getValue().getAsJsonArray()) {
                    rows.add(row.getAsJsonObject());
                }
                tables.put(e.getKey(), rows);
            }
        }
    }

    /** The rows of a table; an unknown table is created empty. */
    public List<JsonObject> table(String name) {
        List<JsonObject> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(name, rows);
        }
        return rows;
    }

    /** The first row whose field equals value (compared as text), or null. */
    public JsonObject find(String table, String field, Object value) {
        String wanted = String.valueOf(value);
        for (JsonObject row : table(table)) {
            if (row.has(field) && !row.get(field).isJsonNull() && text(row, field).equals(wanted)) {
                return row;
            }
        }
        return null;
    }

    /** The rows whose field equals value (compared as text). */
    public List<JsonObject> where(String table, String field, Object value) {
        String wanted = String.valueOf(value);
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject row : table(table)) {
            if (row.has(field) && !row.get(field).isJsonNull() && text(row, field).equals(wanted)) {
                result.add(row);
            }
        }
        return result;
    }

    /** A new id: one more than the largest value of field in the given tables. */
    public int nextId(String field, String... tableNames) {
        int max = 0;
        for (String name : tableNames) {
            for (JsonObject row : table(name)) {
                if (row.has(field) && row.get(field).isJsonPrimitive()) {
                    max = Math.max(max, row.get(field).getAsInt());
                }
            }
        }
        return max + 1;
    }

    public boolean setting(String name) {
        return settings.has(name) && settings.get(name).getAsBoolean();
    }

    public static String text(JsonObject row, String field) {
        JsonElement e = row.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    public static int integer(JsonObject row, String field) {
        JsonElement e = row.get(field);
        if (e == null || e.isJsonNull()) {
            return 0;
        }
        try {
            return e.getAsInt();
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    /** Whether the array field of row holds the number value. */
    public static boolean contains(JsonObject row, String field, int value) {
        JsonElement e = row.get(field);
        if (e == null || !e.isJsonArray()) {
            return false;
        }
        JsonArray array = e.getAsJsonArray();
        for (JsonElement item : array) {
            if (item.getAsInt() == value) {
                return true;
            }
        }
        return false;
    }

    /** The doctor of a Bearer token, or null. */
    public JsonObject doctor(String token) {
        Integer sysUserId = tokens.get(token);
        return sysUserId == null ? null : find("doctors", "SysUserId", sysUserId);
    }
}
