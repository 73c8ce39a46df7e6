// Stand-in for the AMap 3D map SDK (its renderer is native code that does not run here): only
// the members the app calls. See README.md.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

/**
 * A change of the camera: a new centre, a new zoom, or bounds to show inside a padding.
 */
public class CameraUpdate {

    LatLng target;
    Float zoom;
    LatLngBounds bounds;
    int paddingLeft;
    int paddingRight;
    int paddingTop;
    int paddingBottom;
}
