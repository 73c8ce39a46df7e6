// Stand-in for the AMap location SDK (the location is a device): only the members the app
// calls. See README.md.
package com.amap.api.location;

import android.location.Location;

/**
 * A fix; error code 0 is a good one.
 */
public class AMapLocation extends Location {

    private final int errorCode;

    public AMapLocation(double latitude, double longitude, int errorCode) {
        super("amap");
        setLatitude(latitude);
        setLongitude(longitude);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
