/*
 * Lets the user pick a spot on an AMap map and returns it as the result: the handed position and
 * address show first, each tap on the map replaces them with the tapped coordinates, and the right
 * app-bar button returns them with RESULT_OK. The MapView is given the activity's lifecycle calls,
 * as the map SDK requires.
 */
package com.zenvolio.core.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.zenvolio.core.R;

/**
 * Picks a position on the map, starting at the one handed ("lat", "lng", "address"); a tap on
 * the map moves it. 确定 answers "lat", "lng" and its place as "location".
 */
public class MapShowActivity extends AppBarActivity implements AMap.OnMapClickListener {

    private MapView mapView;
    private double lat;
    private double lng;
    private String location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_show);
        setAppBarTitle("选择位置");
        setAppBarRightText("确定");
        lat = getIntent().getDoubleExtra("lat", 0);
        lng = getIntent().getDoubleExtra("lng", 0);
        location = getIntent().getStringExtra("address");
        mapView = (MapView) findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);
        AMap map = mapView.getMap();
        // A handed position of exactly 0,0 counts as none, and the camera then stays where the map
        // starts.
        if (lat != 0 || lng != 0)
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 15));
        map.setOnMapClickListener(this);
        showPlace();
    }

    @Override
    public void onMapClick(LatLng latLng) {
        lat = latLng.latitude;
        lng = latLng.longitude;
        // The place becomes the coordinates with five decimals; for example, 12.3456 and 65.4321
        // show as 12.34560,65.43210.
        location = String.format("%.5f,%.5f", lat, lng);
        showPlace();
    }

    private void showPlace() {
        ((TextView) findViewById(R.id.map_place)).setText(location);
    }

    @Override
    public void onAppBarRightClick() {
        setResult(RESULT_OK, new Intent().putExtra("lat", lat).putExtra("lng", lng).putExtra("location", location));
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        // The map is paused before the activity is paused and destroyed before the activity is
        // destroyed, mirroring onResume.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }
}
