/*
 * Turns headset plug broadcasts into calls to HeadsetPlugManager, with HEADSET as the kind of
 * device.
 */
package io.agora.voicepropeller.headset;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Hears Intent.ACTION_HEADSET_PLUG (a sticky broadcast, so the state at registering comes too):
 * "state" 1 is plugged, 0 unplugged.
 */
public class HeadsetBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            return;
        }
        // A missing state gives -1, which matches neither branch, so no one is told.
        int state = intent.getIntExtra("state", -1);
        Log.d("HeadsetReceiver", "headset state " + state);
        if (state == 1) {
            HeadsetPlugManager.getInstance().notifyHeadsetPlugged(true, HeadsetPlugManager.HEADSET);
        } else if (state == 0) {
            HeadsetPlugManager.getInstance().notifyHeadsetPlugged(false, HeadsetPlugManager.HEADSET);
        }
    }
}
