// Stand-in for the AMap 3D map SDK (its renderer is native code that does not run here): only
// the members the app calls. See README.md.
package com.amap.api.maps;

import android.location.Location;

/**
 * Where the map's "my location" comes from: activated when it is enabled, it reports positions to
 * the map's listener.
 */
public interface LocationSource {

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }

    void activate(OnLocationChangedListener listener);

    void deactivate();
}
