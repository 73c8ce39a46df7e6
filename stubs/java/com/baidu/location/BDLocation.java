// Stand-in for Baidu's location SDK (not served by any registry; the location is a device):
// only the members the app calls. See README.md.
package com.baidu.location;

/**
 * A position, with the city it lies in when the address is known.
 */
public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final String city;

    BDLocation(double latitude, double longitude, String city) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean hasAddr() {
        return city != null;
    }

    public String getCity() {
        return city;
    }
}
