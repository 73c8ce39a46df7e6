// Stand-in for the AMap 3D map SDK (its renderer is native code that does not run here): only
// the members the app calls. See README.md.
package com.amap.api.maps.model;

import android.view.View;

/**
 * A marker on the map (the view that draws it); it keeps the object the app gives it.
 */
public class Marker {

    private final MarkerOptions options;
    private final View map;
    private Object object;

    public Marker(MarkerOptions options, View map) {
        this.options = options;
        this.map = map;
    }

    public void setIcon(BitmapDescriptor icon) {
        options.icon(icon);
        map.invalidate();
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    public MarkerOptions getOptions() {
        return options;
    }
}
