// Stand-in for the AMap location SDK (the location is a device): only the members the app
// calls. See README.md.
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
