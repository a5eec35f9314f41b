/*
 * Broadcast receiver that starts the app's background services: the push service when its start
 * action arrives, and the socket service on every broadcast, subject to the checks in
 * startSocketService.
 */
package com.dratarex.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dratarex.app.messaging2.ServiceUtils;
import com.dratarex.app.model.AppContext;

public class DoctorServiceBroadcastReceiver extends BroadcastReceiver {

    /**
     * Starts SocketService only if the running-service check by its fully qualified class name
     * fails and a user session exists; both conditions must hold, so a broadcast before login
     * starts nothing.
     */
    private void startSocketService(Context context) {
        Log.e("TAG","initSocketService");
        // 判断SocketService服务是否在后台运行
        if (!ServiceUtils.isServiceRunning(context, "com.dratarex.app.service.SocketService") && AppContext.getUserSession() != null) {
            // 启动后台服务SocketService
            Intent intent = new Intent(context, SocketService.class);
            context.startService(intent);
        }
    }
    /**
     * 启动推送服务
     */
    private void startPushService(Context context) {
        try {
            // Targets the push service by action and package instead of by class; any exception
            // from startService is logged, and the broadcast still goes on to the socket service.
            Intent intent = new Intent();
            intent.setAction("com.dratarex.app.service.doctor.action_pushservice");
            intent.setPackage("com.dratarex.app.yunyidoctor");
            context.startService(intent);
        } catch (Exception e) {
            Log.e("Start Service Exception", e.getMessage());
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("TAG","DoctorServiceBroadcastReceiver");
        if(intent.getAction().equals("com.dratarex.app.doctor.service.startpushservice")){
            startPushService(context);
        }
        if(intent.getAction().equals("com.dratarex.app.service.SocketService")){
            startSocketService(context);
        }
        // The socket service start is attempted once for every broadcast, whatever its action. It still
        // starts only when not already running and a user session exists.
        if(!intent.getAction().equals("com.dratarex.app.service.SocketService")){
            startSocketService(context);
        }
    }
}
