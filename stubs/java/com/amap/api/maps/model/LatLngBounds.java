// Stand-in for the AMap 3D map SDK (its renderer is native code that does not run here): only
// the members the app calls. See README.md.
package com.amap.api.maps.model;

/**
 * The smallest box around the positions included; without any, its corners are null.
 */
public class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static class Builder {

        private LatLng southwest;
        private LatLng northeast;

        public Builder include(LatLng position) {
            if (southwest == null) {
                southwest = position;
                northeast = position;
            } else {
                southwest = new LatLng(Math.min(southwest.latitude, position.latitude), Math.min(southwest.longitude, position.longitude));
                northeast = new LatLng(Math.max(northeast.latitude, position.latitude), Math.max(northeast.longitude, position.longitude));
            }
            return this;
        }

        public LatLngBounds build() {
            return new LatLngBounds(southwest, northeast);
        }
    }
}
