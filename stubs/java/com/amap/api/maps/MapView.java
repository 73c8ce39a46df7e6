// Stand-in for the AMap 3D map SDK (its renderer is native code that does not run here): only
// the members the app calls. See README.md.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

import java.util.List;

/**
 * A plain map: a plain ground with the lines, the markers (as their icons, centred on their
 * place) and the device's position drawn over it, placed by the camera's centre and zoom (Web
 * Mercator, 256 pixels the world at zoom 0). It reports itself loaded once laid out; a tap is a
 * click on the marker under the finger, or else on the map at the position under it.
 */
public class MapView extends View {

    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SparseArray<Bitmap> icons = new SparseArray<>();
    private boolean laidOut;
    private float downX;
    private float downY;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        return map;
    }

    /**
     * Empty here, like the other lifecycle calls below, whereas AMap's MapView needs them
     * forwarded from the activity to create, resume, pause and release its map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (!laidOut) {
            laidOut = true;
            post(new Runnable() {
                @Override
                public void run() {
                    map.loaded();
                }
            });
        }
    }

    /** The world's pixel at the position, at the camera's zoom. */
    private double[] world(LatLng position) {
        double size = 256 * Math.pow(2, map.zoom);
        double sin = Math.sin(Math.toRadians(position.latitude));
        return new double[]{(position.longitude + 180) / 360 * size, (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size};
    }

    PointF toScreen(LatLng position) {
        double[] point = world(position);
        double[] centre = world(map.target);
        return new PointF((float) (point[0] - centre[0]) + getWidth() / 2f, (float) (point[1] - centre[1]) + getHeight() / 2f);
    }

    private LatLng fromScreen(float x, float y) {
        double size = 256 * Math.pow(2, map.zoom);
        double[] centre = world(map.target);
        double worldX = centre[0] + x - getWidth() / 2f;
        double worldY = centre[1] + y - getHeight() / 2f;
        double latitude = Math.toDegrees(2 * Math.atan(Math.exp((0.5 - worldY / size) * 2 * Math.PI)) - Math.PI / 2);
        return new LatLng(latitude, worldX / size * 360 - 180);
    }

    private Bitmap icon(BitmapDescriptor descriptor) {
        Bitmap icon = icons.get(descriptor.getResourceId());
        if (icon == null) {
            icon = BitmapFactory.decodeResource(getResources(), descriptor.getResourceId());
            icons.put(descriptor.getResourceId(), icon);
        }
        return icon;
    }

    private void drawIcon(Canvas canvas, BitmapDescriptor descriptor, LatLng position) {
        Bitmap icon = icon(descriptor);
        PointF point = toScreen(position);
        canvas.drawBitmap(icon, point.x - icon.getWidth() / 2f, point.y - icon.getHeight() / 2f, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A flat colour stands in for the base map, and no tiles or labels are drawn, unlike AMap,
        // which renders its map data beneath the overlays.
        canvas.drawColor(Color.rgb(242, 239, 233));
        for (Polyline polyline : map.polylines) {
            List<LatLng> points = polyline.getOptions().getPoints();
            List<Integer> colors = polyline.getOptions().getColorValues();
            paint.setStrokeWidth(polyline.getOptions().getWidth());
            for (int i = 1; i < points.size(); i++) {
                paint.setColor(colors.isEmpty() ? Color.BLUE : colors.get(Math.min(i - 1, colors.size() - 1)));
                PointF from = toScreen(points.get(i - 1));
                PointF to = toScreen(points.get(i));
                canvas.drawLine(from.x, from.y, to.x, to.y, paint);
            }
        }
        for (Marker marker : map.markersByZIndex())
            drawIcon(canvas, marker.getOptions().getIcon(), marker.getOptions().getPosition());
        Location location = map.myLocation;
        if (location != null && map.myLocationStyle != null && map.myLocationStyle.getMyLocationIcon() != null) {
            drawIcon(canvas, map.myLocationStyle.getMyLocationIcon(), new LatLng(location.getLatitude(), location.getLongitude()));
        }
    }

    private Marker markerAt(float x, float y) {
        List<Marker> markers = map.markersByZIndex();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Bitmap icon = icon(markers.get(i).getOptions().getIcon());
            PointF point = toScreen(markers.get(i).getOptions().getPosition());
            if (Math.abs(x - point.x) <= icon.getWidth() / 2f && Math.abs(y - point.y) <= icon.getHeight() / 2f)
                return markers.get(i);
        }
        return null;
    }

    /**
     * Touches never pan or zoom the camera here, unlike AMap's gestures; only a tap within the
     * touch slop becomes a marker or map click.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (map.touchListener != null)
            map.touchListener.onTouch(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                && Math.hypot(event.getX() - downX, event.getY() - downY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            Marker marker = markerAt(event.getX(), event.getY());
            if (marker != null) {
                if (map.markerClickListener != null)
                    map.markerClickListener.onMarkerClick(marker);
            } else if (map.mapClickListener != null) {
                map.mapClickListener.onMapClick(fromScreen(event.getX(), event.getY()));
            }
        }
        return true;
    }
}
