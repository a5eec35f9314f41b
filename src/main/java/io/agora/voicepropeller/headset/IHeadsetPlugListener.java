package io.agora.voicepropeller.headset;

/**
 * Hears a wired or Bluetooth headset come and go. extraData[0] is the kind
 * (HeadsetPlugManager.HEADSET or BLUETOOTH).
 */
public interface IHeadsetPlugListener {
    void notifyHeadsetPlugged(boolean plugged, Object... extraData);
}
