// Stand-in for the AMap 3D map SDK (its renderer is native code that does not run here): only
// the members the app calls. See README.md.
package com.amap.api.maps.model;

import java.net.URL;

/**
 * Gives the address of each tile of a tile layer.
 */
public abstract class UrlTileProvider {

    private final int width;
    private final int height;

    public UrlTileProvider(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public abstract URL getTileUrl(int x, int y, int z);

    public int getTileWidth() {
        return width;
    }

    public int getTileHeight() {
        return height;
    }
}
