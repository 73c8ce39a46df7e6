// Stand-in for Baidu's location SDK (not served by any registry; the location is a device):
// only the members the app calls. See README.md.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's position comes from the system property "device.location",
 * "latitude,longitude,city"; without it the device has no fix, and nothing is reported.
 * Once started, the client reports the position to its listeners on the main thread.
 */
public class LocationClient {

    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        started = true;
        String setting = System.getProperty("device.location");
        if (setting == null)
            return;
        String[] parts = setting.split(",", 3);
        final BDLocation location = new BDLocation(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]),
                parts.length > 2 ? parts[2] : null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started)
                    return;
                for (BDLocationListener listener : new ArrayList<>(listeners))
                    listener.onReceiveLocation(location);
            }
        });
    }

    public void stop() {
        started = false;
    }
}
