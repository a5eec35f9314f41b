// Stands in for the app's backend (its HTTP API and websocket), which can't be had: part of the stub server.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The websocket that the app's SocketService opens at ws://127.0.0.1:PORT/wsNotify.
 * Its first frame is {M:"Connect",A:[sysUserId,1]} (keys unquoted); from then on the
 * connection is kept for that user, so the server can push frames to them. Binary frames
 * are the app's keep-alive and are dropped. Every other frame {M:operator,A:[...]} of a
 * connected user goes to the handler registered for its operator (StubServer.socketRoute).
 */
public class SocketHub extends WebSocketServer {
    public static final String PATH = "/wsNotify";

    private final Map<Integer, WebSocket> users = new ConcurrentHashMap<>();
    private final List<String> frames = Collections.synchronizedList(new ArrayList<String>());
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception startError;

    private final StubServer server;

    SocketHub(int port, StubServer server) {
        super(new InetSocketAddress("127.0.0.1", port));
        this.server = server;
        setReuseAddr(true);
        setDaemon(true);
    }

    /** Starts listening and waits until the port is bound. */
    void startAndWait() throws Exception {
        start();
        if (!started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("websocket did not start");
        }
        if (startError != null) {
            throw startError;
        }
    }

    /** Sends a text frame to the user's open connection; false when they have none. */
    public boolean push(int sysUserId, String text) {
        WebSocket conn = users.get(sysUserId);
        if (conn == null || !conn.isOpen()) {
            return false;
        }
        conn.send(text);
        return true;
    }

    public boolean isConnected(int sysUserId) {
        WebSocket conn = users.get(sysUserId);
        return conn != null && conn.isOpen();
    }

    /** Every text frame the app has sent, oldest first. */
    public List<String> frames() {
        synchronized (frames) {
            return new ArrayList<>(frames);
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String resource = handshake.getResourceDescriptor();
        if (resource == null || !resource.startsWith(PATH)) {
            conn.close(1008, "unknown path " + resource);
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        frames.add(message);
        JsonObject frame = parse(message);
        if (frame != null && frame.has("M") && "Connect".equals(Store.text(frame, "M"))
                && frame.has("A") && frame.get("A").isJsonArray()) {
            JsonArray args = frame.getAsJsonArray("A");
            if (args.size() > 0) {
                int sysUserId = args.get(0).getAsInt();
                conn.setAttachment(sysUserId);
                users.put(sysUserId, conn);
            }
        } else if (frame != null && frame.has("M") && conn.getAttachment() != null) {
            JsonArray args = frame.has("A") && frame.get("A").isJsonArray() ? frame.getAsJsonArray("A") : new JsonArray();
            server.onSocketFrame((Integer) conn.getAttachment(), Store.text(frame, "M"), args);
        }
    }

    /** Sends {M:operator,A:args} to the user's open connection; false when they have none. */
    public boolean push(int sysUserId, String operator, Object... args) {
        JsonObject frame = new JsonObject();
        frame.addProperty("M", operator);
        frame.add("A", Reply.GSON.toJsonTree(args));
        return push(sysUserId, Reply.GSON.toJson(frame));
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer bytes) {
        // keep-alive frames ("123" every 10 s)
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Integer sysUserId = conn.getAttachment();
        if (sysUserId != null) {
            users.remove(sysUserId, conn);
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            // the server itself failed, e.g. the port is taken
            startError = ex;
            started.countDown();
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    /** The frame as an object, read leniently as the app writes it; null if it is none. */
    private static JsonObject parse(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
