/*
 * Background service that keeps one WebSocket connection to ApiUrls.wsAddress open for the
 * logged-in user. Each start registers for EventBus events, rebuilds the connection and restarts a
 * heartbeat timer. On open it sends a connect message, hands the client to SocketMessenger for
 * outgoing traffic and passes incoming text to ImManager. The connected flag, set on open and
 * cleared on closing, close or failure, gates the heartbeat; ListResult events posted on EventBus
 * are sent through SocketMessenger.
 */
package com.dratarex.app.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.dratarex.app.api.ApiUrls;
import com.dratarex.app.messaging2.ImManager;
import com.dratarex.app.messaging2.SocketMessenger;
import com.dratarex.app.messaging2.WebSocketClient;
import com.dratarex.app.messaging2.ws.MessageDispatcher;
import com.dratarex.app.model.AppContext;
import com.dratarex.app.model.ListResult;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import okio.ByteString;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SocketService extends Service {

    private WebSocketClient socketClient;
    private final Handler handler = new Handler();
    private boolean reconnectEnabled=true;
    private boolean connected=false;
    //连接消息
    private String connectMessage="{\n" +
            "\tM: \"Connect\",\n" +
            "\tA: ["+AppContext.getUserSession().getSysUserId()+",1]\n" +
            "}";
    private String alarmTestMessage="{M:onBloodAlarm,D:0,A:[161,test,222,323]}";//测试预警消息
    private void connectSocket() {
        //重建连接，开启自动重连

        if (TextUtils.isEmpty(ApiUrls.wsAddress)) {
            return;
        }

        // Stops any earlier client before building a new one, so repeated starts keep a single
        // connection.
        if (socketClient != null) {
            socketClient.stopConnect();
            socketClient=null;
        }
        final WebSocketClient.Builder imWebSocket = new WebSocketClient.Builder(getBaseContext());
        // OkHttp sends a ping every 15 seconds to keep the connection alive; needReconnect asks
        // the wrapper to reconnect on its own.
        socketClient = imWebSocket
                .client(new OkHttpClient().newBuilder()
                        .pingInterval(15, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(true)
                        .build())
                .needReconnect(true)
                .wsUrl(ApiUrls.wsAddress)
                .build();

        socketClient.setWsStatusListener(socketListener);
        socketClient.startConnect();
    }


    private MessageDispatcher socketListener = new MessageDispatcher() {
        @Override
        public void onReconnect() {
            super.onReconnect();
        }

        @Override
        public void onOpen(Response response) {
            Log.e("TAG",connectMessage);
            connected=true;
            Log.e("TAG","onOpen");
            socketClient.sendMessage(connectMessage);
            // Registers this client with SocketMessenger, which onMessageEvent uses to send.
            SocketMessenger.getInstance().setSocketClient(socketClient);
            //分发连接已打开的消息
            ImManager.getInstance().handleMessage(SocketService.this,"{M:onOpen,D:0,A:[]}");
            super.onOpen(response);
        }

        // Closing, closed and failure all clear connected, which pauses the heartbeat until the
        // next open.
        @Override
        public void onClosing(int code, String reason) {
            super.onClosing(code, reason);
            connected=false;
            Log.e("TAG","onclosing");
        }

        @Override
        public void onClosed(int code, String reason) {
            connected=false;
            super.onClosed(code, reason);
            Log.e("TAG","onClosed");
        }

        @Override
        public void onFailure(Throwable t, Response response) {
            super.onFailure(t, response);
            connected=false;
            Log.e("TAG","onFailure--"+t.toString());
        }

        @Override
        public void onMessage(String message) {
            Log.e("TAG:onMessage",message);
            // Every text frame goes to ImManager with this service as context before the base
            // dispatcher sees it.
            ImManager.getInstance().handleMessage(SocketService.this,message);
            super.onMessage(message);
        }

        @Override
        public void onMessage(ByteString bytes) {
            super.onMessage(bytes);
        }
    };
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only runs when started.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from EventBus and drops the heartbeat so neither outlives the service.
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
        if (socketClient != null) {
            socketClient.sendMessage("");
            socketClient.stopConnect();
        }
        Log.e("TAG","onDestroy");

    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(ListResult sendObject) {
        //由SocketMessenger统一发送消息
        SocketMessenger.getInstance().sendSocketMessage(this,sendObject);
        Log.e("TAG:onMessageEvent",sendObject.toString()+"---"+new Gson().toJson(sendObject));
    }

    @Override
    public void onStart(final Intent intent, int startId) {
        super.onStart(intent, startId);
        // EventBus rejects a second registration of the same subscriber, so the check lets onStart
        // run again on later starts.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Log.e("TAG","onStart"+ApiUrls.wsAddress);
        connectSocket();

        // Clearing pending callbacks first keeps repeated starts from stacking timers. The first
        // tick runs after 100 ms, then every 10 000 ms; a tick sends the bytes of "123" only while
        // connected, but always reschedules.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final byte[] b = "test".getBytes();

                if (connected) {
                    ByteString data= ByteString.encodeUtf8("123");
                    socketClient.sendMessage(data);
                    Log.e("TAG",""+data.toByteArray());
                }
                handler.postDelayed(this, 10000);
            }
        }, 100);
    }

    @Override
    @SuppressLint("MissingPermission")
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("TAG","onStartCommand"+connectMessage);

        // The inherited onStartCommand calls onStart, which is where registration, connection and
        // heartbeat happen.
        return super.onStartCommand(intent, flags, startId);
    }
}
