// Stand-in for the AMap 3D map SDK (its renderer is native code that does not run here): only
// the members the app calls. See README.md.
package com.amap.api.maps.model;

/**
 * A line on the map; lines are drawn under the markers.
 */
public class Polyline {

    private final PolylineOptions options;
    private float zIndex;

    public Polyline(PolylineOptions options) {
        this.options = options;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public PolylineOptions getOptions() {
        return options;
    }
}
