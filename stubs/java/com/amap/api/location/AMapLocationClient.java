// Stand-in for the AMap location SDK (the location is a device): only the members the app
// calls. See README.md.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The device's position comes from the system property "device.location",
 * "latitude,longitude[,city]"; without it the device has no fix, and nothing is reported. Once
 * started, the client reports it on the main thread at once and then every interval of its
 * option, until stopped (or once, when the option says so).
 */
public class AMapLocationClient {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            String setting = System.getProperty("device.location");
            if (setting != null && listener != null) {
                String[] parts = setting.split(",");
                listener.onLocationChanged(new AMapLocation(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), 0));
            }
            if (!option.onceLocation)
                handler.postDelayed(this, option.interval);
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        if (this.listener == listener)
            this.listener = null;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        handler.removeCallbacks(report);
        handler.post(report);
    }

    public void stopLocation() {
        handler.removeCallbacks(report);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
