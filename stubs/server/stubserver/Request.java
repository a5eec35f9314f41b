// Stands in for the app's backend (its HTTP API and websocket), which can't be had: part of the stub server.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * One HTTP request as the app's xUtils client sends it: the query string, a form body
 * (url-encoded or multipart, with file parts) or a JSON body, and the Bearer token of
 * the Authorization header. Parameter names are matched without regard to case.
 */
public class Request {

    /** One uploaded file part of a multipart body. */
    public static class Part {
        public final String fileName;
        public final String contentType;
        public final byte[] data;

        Part(String fileName, String contentType, byte[] data) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    public final String method;
    public final String path;
    /** Query and form fields together; a form field wins over a query field of the same name. */
    public final Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    /** File parts by field name, in the order sent. */
    public final Map<String, Part> files = new LinkedHashMap<>();
    /** The body as text when it is neither url-encoded nor multipart (e.g. JSON); "" otherwise. */
    public final String body;
    /** The token after "Bearer " in the Authorization header, or "" without one. */
    public final String token;
    /** The body's bytes as sent (a raw upload, e.g. one chunk of FileUploader). */
    public final byte[] raw;
    /** The request's headers (names without regard to case). */
    public final com.sun.net.httpserver.Headers headers;

    Request(HttpExchange exchange) throws IOException {
        method = exchange.getRequestMethod();
        path = exchange.getRequestURI().getRawPath();
        // the app leaves some query values unencoded: their UTF-8 bytes arrive here as ISO-8859-1 chars
        String query = exchange.getRequestURI().getRawQuery();
        parseUrlEncoded(query == null ? null : new String(query.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));

        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";

        headers = exchange.getRequestHeaders();
        raw = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        String lower = type.toLowerCase();
        if (lower.startsWith("application/x-www-form-urlencoded")) {
            parseUrlEncoded(new String(raw, StandardCharsets.UTF_8));
            body = "";
        } else if (lower.startsWith("multipart/form-data")) {
            parseMultipart(raw, boundaryOf(type));
            body = "";
        } else {
            body = new String(raw, StandardCharsets.UTF_8);
        }
    }

    public String param(String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }

    /** The field as a number, or def when it is missing or not a number. */
    public int intParam(String name, int def) {
        try {
            return Integer.parseInt(param(name).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private void parseUrlEncoded(String text) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(name), decode(value));
        }
    }

    /** URL-decodes text; text with a stray '%' (the app leaves some values unencoded) stays as it is. */
    private static String decode(String text) throws UnsupportedEncodingException {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    private static String boundaryOf(String contentType) {
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase().startsWith("boundary=")) {
                String b = piece.substring(9);
                if (b.startsWith("\"") && b.endsWith("\"") && b.length() > 1) {
                    b = b.substring(1, b.length() - 1);
                }
                return b;
            }
        }
        return "";
    }

    private void parseMultipart(byte[] raw, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(raw, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            // "--" after the delimiter closes the body
            if (start + 1 < raw.length && raw[start] == '-' && raw[start + 1] == '-') {
                return;
            }
            start = skipLineBreak(raw, start);
            int next = indexOf(raw, delimiter, start);
            if (next < 0) {
                return;
            }
            int end = next;
            // the line break before the next delimiter belongs to the delimiter
            if (end >= 2 && raw[end - 2] == '\r' && raw[end - 1] == '\n') {
                end -= 2;
            } else if (end >= 1 && raw[end - 1] == '\n') {
                end -= 1;
            }
            readPart(raw, start, end);
            pos = next;
        }
    }

    private void readPart(byte[] raw, int start, int end) {
        int headerEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
        int bodyStart;
        if (headerEnd < 0 || headerEnd > end) {
            return;
        }
        bodyStart = headerEnd + 4;
        String headers = new String(raw, start, headerEnd - start, StandardCharsets.UTF_8);
        String name = null;
        String fileName = null;
        String contentType = "application/octet-stream";
        for (String line : headers.split("\r\n")) {
            String lowerLine = line.toLowerCase();
            if (lowerLine.startsWith("content-disposition:")) {
                name = attribute(line, "name");
                fileName = attribute(line, "filename");
            } else if (lowerLine.startsWith("content-type:")) {
                contentType = line.substring(line.indexOf(':') + 1).trim();
            }
        }
        if (name == null) {
            return;
        }
        byte[] data = new byte[Math.max(0, end - bodyStart)];
        System.arraycopy(raw, bodyStart, data, 0, data.length);
        if (fileName != null) {
            files.put(name, new Part(fileName, contentType, data));
        } else {
            params.put(name, new String(data, StandardCharsets.UTF_8));
        }
    }

    /** The quoted value of attr in a Content-Disposition line, e.g. name="file1". */
    private static String attribute(String line, String attr) {
        for (String piece : line.split(";")) {
            piece = piece.trim();
            int eq = piece.indexOf('=');
            if (eq > 0 && piece.substring(0, eq).trim().equalsIgnoreCase(attr)) {
                String value = piece.substring(eq + 1).trim();
                if (value.startsWith("\"") && value.endsWith("\"") && value.length() > 1) {
                    value = value.substring(1, value.length() - 1);
                }
                return value;
            }
        }
        return null;
    }

    private static int skipLineBreak(byte[] raw, int pos) {
        if (pos < raw.length && raw[pos] == '\r') {
            pos++;
        }
        if (pos < raw.length && raw[pos] == '\n') {
            pos++;
        }
        return pos;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
