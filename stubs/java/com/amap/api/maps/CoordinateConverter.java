// Stand-in for the AMap 3D map SDK (its renderer is native code that does not run here): only
// the members the app calls. See README.md.
package com.amap.api.maps;

import android.content.Context;

import com.amap.api.maps.model.LatLng;

/**
 * Converts a GPS position (WGS-84) into the map's coordinates (GCJ-02) by the published shift
 * (Krasovsky ellipsoid); positions outside China stay as they are.
 */
public class CoordinateConverter {

    public enum CoordType {
        GPS
    }

    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    private LatLng coord;

    public CoordinateConverter(Context context) {
    }

    public CoordinateConverter from(CoordType type) {
        return this;
    }

    public CoordinateConverter coord(LatLng latLng) {
        coord = latLng;
        return this;
    }

    public LatLng convert() {
        double latitude = coord.latitude;
        double longitude = coord.longitude;
        if (longitude < 72.004 || longitude > 137.8347 || latitude < 0.8293 || latitude > 55.8271)
            return coord;
        double x = longitude - 105.0;
        double y = latitude - 35.0;
        double shiftLatitude = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double shiftLongitude = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radians = Math.toRadians(latitude);
        double magic = 1 - EE * Math.sin(radians) * Math.sin(radians);
        double sqrtMagic = Math.sqrt(magic);
        shiftLatitude = (shiftLatitude * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        shiftLongitude = (shiftLongitude * 180.0) / (A / sqrtMagic * Math.cos(radians) * Math.PI);
        return new LatLng(latitude + shiftLatitude, longitude + shiftLongitude);
    }
}
