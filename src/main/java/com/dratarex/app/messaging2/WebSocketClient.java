/*
 * Drives one OkHttp WebSocket at a time through DISCONNECTED, CONNECTING, CONNECTED and RECONNECT.
 * startConnect clears the manual-close flag and calls buildConnect, which opens a socket with
 * socketListener; that listener runs on OkHttp's threads, updates status and posts every event to
 * the main thread for the MessageDispatcher. A close or failure of the current socket leads to
 * tryReconnect, which schedules reconnectRunnable with a growing delay until a connection opens or
 * stopConnect sets manualClose.
 */
package com.dratarex.app.messaging2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.dratarex.app.messaging2.ws.MessageDispatcher;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * OkHttp的WebSocket连接：建立、发送、关闭，断开后按需自动重连；状态与消息在主线程交给MessageDispatcher。
 */
public class WebSocketClient {

    /**
     * RECONNECT means a retry is waiting on the main handler; buildConnect treats it like
     * DISCONNECTED and goes ahead.
     */
    public static final int DISCONNECTED = -1;
    public static final int CONNECTING = 0;
    public static final int CONNECTED = 1;
    public static final int RECONNECT = 2;

    /** 重连间隔每次增加10秒，最长2分钟 */
    private static final long RECONNECT_INTERVAL = 10 * 1000;
    /**
     * Starting from reconnectCount 0 the waits are 0, 10, 20 seconds and so on; at count 13 the
     * 130-second product is capped to 120.
     */
    private static final long RECONNECT_MAX_TIME = 120 * 1000;

    private final Context context;
    private final String wsUrl;
    private final boolean needReconnect;
    private OkHttpClient client;
    private WebSocket webSocket;
    private MessageDispatcher listener;
    private int status = DISCONNECTED;
    /** stopConnect之后不再重连 */
    private boolean manualClose;
    private int reconnectCount = 0;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Tells the dispatcher a retry is starting, then calls buildConnect, which still returns early
     * if a connection is already open or opening.
     */
    private final Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onReconnect();
            }
            buildConnect();
        }
    };

    private final WebSocketListener socketListener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket socket, final Response response) {
            webSocket = socket;
            status = CONNECTED;
            // A successful open resets the backoff, so the next disconnect retries with no delay,
            // and drops any retry still queued.
            reconnectCount = 0;
            mainHandler.removeCallbacks(reconnectRunnable);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onOpen(response);
                    }
                }
            });
        }

        @Override
        public void onMessage(WebSocket socket, final String text) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onMessage(text);
                    }
                }
            });
        }

        @Override
        public void onMessage(WebSocket socket, final ByteString bytes) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onMessage(bytes);
                    }
                }
            });
        }

        @Override
        public void onClosing(WebSocket socket, final int code, final String reason) {
            // Answers the server's close frame with the same code and reason so the close
            // handshake can finish.
            socket.close(code, reason);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onClosing(code, reason);
                    }
                }
            });
        }

        @Override
        public void onClosed(WebSocket socket, final int code, final String reason) {
            // Events from a socket that a newer buildConnect has replaced are ignored, so an old
            // connection cannot mark the new one disconnected or start another retry.
            if (socket != webSocket) {
                return;
            }
            status = DISCONNECTED;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onClosed(code, reason);
                    }
                    // Also runs after stopConnect, but returns at once there because manualClose
                    // is set.
                    tryReconnect();
                }
            });
        }

        @Override
        public void onFailure(WebSocket socket, final Throwable t, final Response response) {
            // Same lock as buildConnect, so the comparison waits until a connect in progress has
            // stored its socket in webSocket.
            synchronized (WebSocketClient.this) {
                if (socket != webSocket) {
                    return;
                }
                status = DISCONNECTED;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onFailure(t, response);
                    }
                    tryReconnect();
                }
            });
        }
    };

    private WebSocketClient(Builder builder) {
        this.context = builder.context;
        this.wsUrl = builder.wsUrl;
        this.needReconnect = builder.needReconnect;
        this.client = builder.client;
    }

    public void setWsStatusListener(MessageDispatcher listener) {
        this.listener = listener;
    }

    public void startConnect() {
        manualClose = false;
        buildConnect();
    }

    /** 主动断开，不再重连 */
    public void stopConnect() {
        // Flag set first so the onClosed that follows does not schedule a retry; status is forced
        // to DISCONNECTED so a later startConnect is not stopped by the CONNECTED check.
        manualClose = true;
        mainHandler.removeCallbacks(reconnectRunnable);
        reconnectCount = 0;
        status = DISCONNECTED;
        if (webSocket != null) {
            // close returns false when the socket is already closing or closed; cancel then drops
            // it outright.
            if (!webSocket.close(1000, "normal close")) {
                webSocket.cancel();
            }
        }
    }

    /** 已连接时发送文本，返回是否已排入发送队列 */
    public boolean sendMessage(String message) {
        // False when not connected, without touching the socket; otherwise OkHttp's send result,
        // which is false once the socket is closing or its outgoing queue is full.
        return status == CONNECTED && webSocket != null && webSocket.send(message);
    }

    public boolean sendMessage(ByteString message) {
        return status == CONNECTED && webSocket != null && webSocket.send(message);
    }

    /**
     * Status is checked and set under the lock, so concurrent callers cannot open two sockets; a
     * call while CONNECTING or CONNECTED does nothing.
     */
    private synchronized void buildConnect() {
        if (status == CONNECTED || status == CONNECTING) {
            return;
        }
        // With no active network no socket is created and a retry is scheduled instead, if retries
        // are enabled.
        if (!isNetworkConnected()) {
            status = DISCONNECTED;
            tryReconnect();
            return;
        }
        status = CONNECTING;
        // A client from the Builder is reused; otherwise one is created on the first connect and
        // kept for later retries.
        if (client == null) {
            client = new OkHttpClient.Builder().retryOnConnectionFailure(true).build();
        }
        Request request = new Request.Builder().url(wsUrl).build();
        webSocket = client.newWebSocket(request, socketListener);
    }

    private void tryReconnect() {
        if (!needReconnect || manualClose) {
            return;
        }
        status = RECONNECT;
        // The count is read before it is incremented, so the first retry after a reset is
        // immediate.
        long delay = Math.min(reconnectCount * RECONNECT_INTERVAL, RECONNECT_MAX_TIME);
        reconnectCount++;
        mainHandler.removeCallbacks(reconnectRunnable);
        mainHandler.postDelayed(reconnectRunnable, delay);
    }

    private boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static final class Builder {
        private final Context context;
        private String wsUrl;
        private boolean needReconnect = true;
        private OkHttpClient client;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder wsUrl(String wsUrl) {
            this.wsUrl = wsUrl;
            return this;
        }

        public Builder client(OkHttpClient client) {
            this.client = client;
            return this;
        }

        public Builder needReconnect(boolean needReconnect) {
            this.needReconnect = needReconnect;
            return this;
        }

        public WebSocketClient build() {
            return new WebSocketClient(this);
        }
    }
}
