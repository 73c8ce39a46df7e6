// Stand-in for the AMap 3D map SDK (its renderer is native code that does not run here): only
// the members the app calls. See README.md.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class AMapUtils {

    /** The great-circle distance in metres, on a sphere of radius 6371 km (haversine). */
    public static float calculateLineDistance(LatLng from, LatLng to) {
        double latitude1 = Math.toRadians(from.latitude);
        double latitude2 = Math.toRadians(to.latitude);
        double sinLatitude = Math.sin((latitude2 - latitude1) / 2);
        double sinLongitude = Math.sin(Math.toRadians(to.longitude - from.longitude) / 2);
        double a = sinLatitude * sinLatitude + Math.cos(latitude1) * Math.cos(latitude2) * sinLongitude * sinLongitude;
        return (float) (2 * 6371000 * Math.asin(Math.sqrt(a)));
    }
}
