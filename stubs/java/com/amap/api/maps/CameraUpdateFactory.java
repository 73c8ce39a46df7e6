// Stand-in for the AMap 3D map SDK (its renderer is native code that does not run here): only
// the members the app calls. See README.md.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdateFactory {

    public static CameraUpdate newLatLng(LatLng latLng) {
        CameraUpdate update = new CameraUpdate();
        update.target = latLng;
        return update;
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        CameraUpdate update = newLatLng(latLng);
        update.zoom = zoom;
        return update;
    }

    public static CameraUpdate newLatLngBoundsRect(LatLngBounds bounds, int paddingLeft, int paddingRight, int paddingTop, int paddingBottom) {
        CameraUpdate update = new CameraUpdate();
        update.bounds = bounds;
        update.paddingLeft = paddingLeft;
        update.paddingRight = paddingRight;
        update.paddingTop = paddingTop;
        update.paddingBottom = paddingBottom;
        return update;
    }
}
