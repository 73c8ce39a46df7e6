/*
 * Runs Baidu location updates: startLocate registers a listener and starts the client, and
 * stopLocate unregisters that same listener and stops it.
 */
package com.zenvolio.core.util;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.zenvolio.core.BaseApplication;

/**
 * Locates the device with Baidu's location client until stopped.
 */
public class LocationManager {

    private final LocationClient locationClient = new LocationClient(BaseApplication.getContext());
    private BDLocationListener listener;

    public void startLocate(BDLocationListener listener) {
        // The listener is kept so that stopLocate can unregister the same one that was registered
        // here.
        this.listener = listener;
        locationClient.registerLocationListener(listener);
        locationClient.start();
    }

    public void stopLocate() {
        locationClient.unRegisterLocationListener(listener);
        locationClient.stop();
    }
}
