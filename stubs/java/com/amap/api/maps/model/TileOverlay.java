// Stand-in for the AMap 3D map SDK (its renderer is native code that does not run here): only
// the members the app calls. See README.md.
package com.amap.api.maps.model;

import java.util.List;

/**
 * A layer of tiles on the map (the map's list of them); the plain map fetches and draws no tiles.
 */
public class TileOverlay {

    private final List<TileOverlay> overlays;

    public TileOverlay(List<TileOverlay> overlays) {
        this.overlays = overlays;
    }

    public void remove() {
        overlays.remove(this);
    }
}
