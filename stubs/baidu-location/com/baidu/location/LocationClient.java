// Stand-in for the Baidu location SDK (com.baidu.location.LocationClient), which no registry here serves: reports the location that a run sets (setLocation) to the registered listeners, on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * While started it reports the location set by setLocation (a failed fix, TypeServerError, when
 * none is set): once at the start, again every scan span when the option has one of 1000 ms or
 * more, and at once when a run sets a new location.
 */
public class LocationClient {
    private static final List<LocationClient> STARTED = new ArrayList<>();
    private static BDLocation current;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started = false;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = current != null ? current : new BDLocation();
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    /** Stand-in only: the location the device is at from now on; started clients report it. */
    public static void setLocation(BDLocation location) {
        List<LocationClient> clients;
        synchronized (STARTED) {
            current = location;
            clients = new ArrayList<>(STARTED);
        }
        for (LocationClient client : clients) {
            client.handler.removeCallbacks(client.report);
            client.handler.post(client.report);
        }
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        synchronized (STARTED) {
            STARTED.add(this);
        }
        handler.post(report);
    }

    public void stop() {
        started = false;
        synchronized (STARTED) {
            STARTED.remove(this);
        }
        handler.removeCallbacks(report);
    }
}
