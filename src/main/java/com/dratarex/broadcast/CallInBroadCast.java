/*
 * Receives the call-in broadcast and opens CallInActivity, passing the broadcast's extras along
 * unchanged.
 */
package com.dratarex.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dratarex.app.modules.call.CallInActivity;

/**
 * 弹出通话
 */
public class CallInBroadCast extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        if("com.hunayi.action.callin".equals(intent.getAction())){
            Intent callInIntent = new Intent(context, CallInActivity.class);
            callInIntent.putExtras(intent.getExtras());
            // NEW_TASK is needed because a receiver's context is not an Activity.
            callInIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(callInIntent);
        }
    }
}
