// Stand-in for the AMap 3D map SDK (its renderer is native code that does not run here): only
// the members the app calls. See README.md.
package com.amap.api.maps;

import android.graphics.PointF;
import android.location.Location;
import android.view.MotionEvent;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * What the map shows (markers, lines, tile overlays, the device's position) and its camera, which
 * starts over Beijing at zoom 10. Camera changes apply at once; animated ones then tell their
 * callback they finished. Tile overlays are kept but not drawn (their tiles are not fetched).
 */
public class AMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent motionEvent);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    final List<Marker> markers = new ArrayList<>();
    final List<Polyline> polylines = new ArrayList<>();
    final List<TileOverlay> tileOverlays = new ArrayList<>();
    LatLng target = new LatLng(39.90923, 116.397428);
    float zoom = 10;
    private int mapType = MAP_TYPE_NORMAL;
    MyLocationStyle myLocationStyle;
    private LocationSource locationSource;
    Location myLocation;
    private OnMapLoadedListener loadedListener;
    OnMapClickListener mapClickListener;
    OnMarkerClickListener markerClickListener;
    OnMapTouchListener touchListener;

    AMap(MapView view) {
        this.view = view;
    }

    void loaded() {
        if (loadedListener != null)
            loadedListener.onMapLoaded();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        loadedListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void removeOnMarkerClickListener(OnMarkerClickListener listener) {
        if (markerClickListener == listener)
            markerClickListener = null;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    /**
     * The type is only stored here and changes nothing that is drawn, whereas AMap switches the
     * map's look.
     */
    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public float getMaxZoomLevel() {
        return 19;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null && update.bounds.southwest != null) {
            target = new LatLng((update.bounds.southwest.latitude + update.bounds.northeast.latitude) / 2,
                    (update.bounds.southwest.longitude + update.bounds.northeast.longitude) / 2);
            // the zoom at which the bounds fill the view inside the padding
            PointF southwest = view.toScreen(update.bounds.southwest);
            PointF northeast = view.toScreen(update.bounds.northeast);
            double scale = Math.min((view.getWidth() - update.paddingLeft - update.paddingRight) / Math.abs(northeast.x - southwest.x),
                    (view.getHeight() - update.paddingTop - update.paddingBottom) / Math.abs(northeast.y - southwest.y));
            if (scale > 0)
                zoom = (float) Math.min(getMaxZoomLevel(), zoom + Math.log(scale) / Math.log(2));
        }
        if (update.target != null)
            target = update.target;
        if (update.zoom != null)
            zoom = Math.min(getMaxZoomLevel(), update.zoom);
        view.invalidate();
    }

    /**
     * Unlike AMap, which moves the camera over the given duration and reports onFinish or onCancel
     * later, this stub ignores the duration, moves at once and calls onFinish before returning, so
     * onCancel is never called.
     */
    public void animateCamera(CameraUpdate update, long duration, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null)
            callback.onFinish();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, view);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        view.invalidate();
        return polyline;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(tileOverlays);
        tileOverlays.add(overlay);
        return overlay;
    }

    /** Takes the markers and the lines off the map. */
    public void clear() {
        markers.clear();
        polylines.clear();
        view.invalidate();
    }

    /** The markers in the order they are drawn: by z-index, then as added. */
    List<Marker> markersByZIndex() {
        List<Marker> sorted = new ArrayList<>(markers);
        Collections.sort(sorted, new Comparator<Marker>() {
            @Override
            public int compare(Marker o1, Marker o2) {
                return Float.compare(o1.getOptions().getZIndex(), o2.getOptions().getZIndex());
            }
        });
        return sorted;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
        view.invalidate();
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    /** Enabled, the map activates its location source and shows the positions it reports. */
    public void setMyLocationEnabled(boolean enabled) {
        // Passing false does nothing in this stub, whereas AMap deactivates its location source;
        // each enabling call activates the source again.
        if (enabled && locationSource != null) {
            locationSource.activate(new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    myLocation = location;
                    view.invalidate();
                }
            });
        }
    }
}
