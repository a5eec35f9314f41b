/*
 * Reacts to Bluetooth headset broadcasts. A connection change to connected or disconnected is
 * passed to HeadsetPlugManager as BLUETOOTH, and audio and SCO state changes are only logged.
 */
package io.agora.voicepropeller.headset.bluetooth;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

import io.agora.voicepropeller.headset.HeadsetPlugManager;

/**
 * Hears a Bluetooth headset connect or disconnect (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
 * and tells HeadsetPlugManager. The audio and SCO state broadcasts are only logged.
 */
public class BluetoothHeadsetBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "BluetoothHeadset";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            // A missing state gives -1 and is only logged.
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
            Log.d(TAG, "connection state " + state);
            // Connecting and disconnecting states are ignored, so listeners hear only the settled
            // states.
            if (state == BluetoothProfile.STATE_CONNECTED) {
                HeadsetPlugManager.getInstance().notifyHeadsetPlugged(true, HeadsetPlugManager.BLUETOOTH);
            } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                HeadsetPlugManager.getInstance().notifyHeadsetPlugged(false, HeadsetPlugManager.BLUETOOTH);
            }
        } else if (BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED.equals(action)) {
            // Audio state uses the same EXTRA_STATE key as connection state.
            Log.d(TAG, "audio state " + intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1));
        } else if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(action)) {
            // SCO state has its own extra; -1 means it was missing.
            Log.d(TAG, "sco state " + intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1));
        }
    }
}
