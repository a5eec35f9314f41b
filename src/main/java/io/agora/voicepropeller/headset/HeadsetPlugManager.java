/*
 * Keeps one shared list of headset listeners and passes plug and unplug news to them. Registering,
 * unregistering and copying the list all hold the instance's lock. Listeners are called on a copy,
 * outside the lock, so one may unregister itself while being notified.
 */
package io.agora.voicepropeller.headset;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes the headset receivers' news on to the registered listeners (the call screen).
 */
public class HeadsetPlugManager {
    /** A wired headset. */
    public static final int HEADSET = 0;
    /** A Bluetooth headset. */
    public static final int BLUETOOTH = 1;

    private static final HeadsetPlugManager INSTANCE = new HeadsetPlugManager();

    private final List<IHeadsetPlugListener> listeners = new ArrayList<>();

    private HeadsetPlugManager() {
    }

    public static HeadsetPlugManager getInstance() {
        return INSTANCE;
    }

    public synchronized void registerHeadsetPlugListener(IHeadsetPlugListener listener) {
        // A listener that is already present is not added again, so it is told only once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unregisterHeadsetPlugListener(IHeadsetPlugListener listener) {
        listeners.remove(listener);
    }

    public void notifyHeadsetPlugged(boolean plugged, Object... extraData) {
        List<IHeadsetPlugListener> copy;
        synchronized (this) {
            // The copy is taken under the lock. Listeners added or removed while notifying apply
            // only from the next notification.
            copy = new ArrayList<>(listeners);
        }
        for (IHeadsetPlugListener listener : copy) {
            listener.notifyHeadsetPlugged(plugged, extraData);
        }
    }
}
