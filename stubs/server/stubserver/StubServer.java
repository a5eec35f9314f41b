// Stands in for the app's backend (its HTTP API and websocket), which can't be had: part of the stub server.
package stubserver;

import com.google.gson.JsonArray;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A small working replacement of the doctor app's backend: HTTP on 127.0.0.1 (the JDK's
 * HttpServer) and the websocket of SocketService (SocketHub), with its state in memory,
 * seeded from stubs/server/data.json.
 * <p>
 * Alone: {@code java stubserver.StubServer PORT [WSPORT [DATAFILE]]} (WSPORT defaults to
 * PORT+1). In a test: {@code StubServer s = StubServer.start(0)} picks free ports;
 * {@link #baseUrl()} and {@link #wsUrl()} give the addresses; {@link #stop()} ends it.
 * <p>
 * Routes are matched on the path alone, without regard to case or host (the app spells
 * "api/Cms" and "api/cms" both); each group of jobs registers its own (see StartRoutes).
 */
public class StubServer {

    /** Answers one request; called with the server lock held. */
    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    /** The data file, relative to the working directory (the project root under Maven). */
    public static final String DEFAULT_DATA_FILE = "stubs/server/data.json";

    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Handler> prefixRoutes = new LinkedHashMap<>();
    private final List<String> unhandled = new ArrayList<>();
    private final Store store;
    private HttpServer http;
    private SocketHub socket;
    private ExecutorService executor;

    private StubServer(Store store) {
        this.store = store;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int wsPort = args.length > 1 ? Integer.parseInt(args[1]) : port + 1;
        Path data = Paths.get(args.length > 2 ? args[2] : DEFAULT_DATA_FILE);
        StubServer server = start(port, wsPort, data);
        System.out.println("stub server: " + server.baseUrl() + "  websocket: " + server.wsUrl());
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        // serve until the process is ended
        new CountDownLatch(1).await();
    }

    /** Starts on the port (0: a free one), the websocket on a free port, with the default data file. */
    public static StubServer start(int port) throws Exception {
        return start(port, 0, Paths.get(DEFAULT_DATA_FILE));
    }

    public static StubServer start(int port, int wsPort, Path dataFile) throws Exception {
        if (!dataFile.toFile().isFile()) {
            throw new IOException("no data file " + dataFile.toAbsolutePath()
                    + " (run from the project root or pass its path)");
        }
        StubServer server = new StubServer(new Store(dataFile));
        StartRoutes.register(server);
        PlatformRoutes.register(server);
        HomeRoutes.register(server);
        PeerRoutes.register(server);
        PersonalRoutes.register(server);
        PatientRoutes.register(server);
        AskRoutes.register(server);
        FollowupRoutes.register(server);
        FlupRoutes.register(server);
        ReferralRoutes.register(server);
        ChatRoutes.register(server);
        LectureRoutes.register(server);
        server.listen(port, wsPort);
        return server;
    }

    private void listen(int port, int wsPort) throws Exception {
        socket = new SocketHub(wsPort, this);
        socket.startAndWait();
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stubserver-http");
                t.setDaemon(true);
                return t;
            }
        });
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(executor);
        http.start();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
        if (socket != null) {
            try {
                socket.stop(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public int wsPort() {
        return socket.getPort();
    }

    /** http://127.0.0.1:PORT, without a trailing slash (what ApiUrls.serviceAddress holds). */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** ws://127.0.0.1:WSPORT/wsNotify (what ApiUrls.wsAddress holds). */
    public String wsUrl() {
        return "ws://127.0.0.1:" + wsPort() + SocketHub.PATH;
    }

    /** The state; hold the server's lock ({@code synchronized (server)}) while using it. */
    public Store store() {
        return store;
    }

    public SocketHub socket() {
        return socket;
    }

    /** Adds an exact-path route, e.g. "/api/Doct/Login". */
    public void route(String path, Handler handler) {
        routes.put(path.toLowerCase(), handler);
    }

    /** Answers one socket frame {M:operator,A:args} of a connected user; called with the server lock held. */
    public interface SocketHandler {
        void handle(int sysUserId, JsonArray args) throws Exception;
    }

    private final Map<String, SocketHandler> socketRoutes = new HashMap<>();

    /** Adds the handler of a socket operator, e.g. "send". */
    public void socketRoute(String operator, SocketHandler handler) {
        socketRoutes.put(operator, handler);
    }

    /** Hands a frame of a connected user to its operator's handler; frames without one are only kept. */
    void onSocketFrame(int sysUserId, String operator, JsonArray args) {
        SocketHandler handler = socketRoutes.get(operator);
        if (handler == null) {
            return;
        }
        synchronized (this) {
            try {
                handler.handle(sysUserId, args);
            } catch (Exception e) {
                StringWriter trace = new StringWriter();
                e.printStackTrace(new PrintWriter(trace));
                System.err.println("stubserver: socket " + operator + ": " + trace);
            }
        }
    }

    /** Adds a route for every path under prefix, e.g. "/files/". */
    public void routePrefix(String prefix, Handler handler) {
        prefixRoutes.put(prefix.toLowerCase(), handler);
    }

    // ---- for tests -------------------------------------------------------------------------

    /** Crash reports received (the CrashInfo JSON the app sends), oldest first. */
    public synchronized List<String> crashReports() {
        return new ArrayList<>(store.crashReports);
    }

    /** The digits of the image code handed out last. */
    public synchronized String lastCaptchaText() {
        return store.lastCaptchaText;
    }

    /** The SMS code last issued to mobile and not yet used ("reg" register, "pwd" find password). */
    public synchronized String smsCode(String purpose, String mobile) {
        return store.smsCodes.get(purpose + ":" + mobile);
    }

    /** Sends a text frame to the user's socket; false if they have none open. */
    public boolean push(int sysUserId, String text) {
        return socket.push(sysUserId, text);
    }

    /** "METHOD path" of every request no route answered. */
    public synchronized List<String> unhandled() {
        return new ArrayList<>(unhandled);
    }

    // ---- dispatch --------------------------------------------------------------------------

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange);
            Handler handler = find(request.path);
            synchronized (this) {
                if (handler == null) {
                    unhandled.add(request.method + " " + request.path);
                    System.err.println("stubserver: no route for " + request.method + " " + request.path);
                    reply = Reply.envelope(404, false, "未实现的接口: " + request.path, null);
                } else {
                    reply = handler.handle(request);
                }
            }
        } catch (Exception e) {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            System.err.println("stubserver: " + trace);
            reply = Reply.envelope(500, false, "服务器错误: " + e, null);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Handler find(String rawPath) {
        String path = rawPath.toLowerCase();
        while (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        Handler handler = routes.get(path);
        if (handler != null) {
            return handler;
        }
        for (Map.Entry<String, Handler> e : prefixRoutes.entrySet()) {
            if (path.startsWith(e.getKey())) {
                return e.getValue();
            }
        }
        return null;
    }

    /** Where a file stored under /files/ is served. */
    public String fileUrl(String name) {
        return baseUrl() + "/files/" + name;
    }
}
