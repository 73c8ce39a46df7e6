/*
 * Shows one trip route on an AMap map and reacts to the device's position along it. loadPoints
 * fetches the trip's track points, groups them by groupId into dataMap, and addOverlays draws each
 * group as a gradient polyline with markers for typed points. Location fixes arrive about every
 * three seconds in onLocationChanged, which uses updateDistance to measure each typed point and
 * then opens a popup for the nearest one: check-in, audio content or place of interest. Audio runs
 * in a bound AudioService whose callbacks reach the popup's seek bar and play button through
 * MyHandler. At most one popupWindow exists at a time. Setup runs in order: onCreateView binds the
 * service and calls initMap, map loading triggers initLocation, and each onResume reloads points.
 */
package com.zenvolio.app.module.ai.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileOverlayOptions;
import com.amap.api.maps.model.UrlTileProvider;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zenvolio.app.config.Url;
import com.zenvolio.app.module.ai.activity.TripRoadDetailActivity;
import com.zenvolio.app.module.ai.bean.TrackPoint;
import com.zenvolio.app.module.ai.bean.response.MyTripRoadCheckInResponse;
import com.zenvolio.app.module.ai.bean.response.TrackPointListResponse;
import com.zenvolio.app.module.ai.service.AudioService;
import com.zenvolio.app.module.outdoors.activity.EventInfoActivity;
import com.zenvolio.app.view.common.RoundCornerTextView;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.fragment.SuperFragment;
import com.zenvolio.core.image.glide.transformation.CircleCropTransformation;
import com.zenvolio.core.image.glide.transformation.RoundedCornersTransformation;
import com.zenvolio.core.image.glide.transformation.TransformationUtils;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.util.BaseUtils;
import com.zenvolio.core.util.CommonDateUtils;
import com.zenvolio.core.util.DeviceUtils;
import com.zenvolio.core.view.RatioImageView;
import com.zenvolio.core.view.RoundCornerButton;
import com.zenvolio.core.view.dialog.SignCelebrateDialog;
import com.zenvolio.core.view.dialog.TextDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment registers itself in several roles: as the map's LocationSource and touch listener
 * in initMap, as the location client's listener in initLocation, and as the AudioService
 * connection in onCreateView. Clicks from the three map buttons also come back to onClick here.
 */
public class TripRoadMapFragment extends SuperFragment implements ServiceConnection, AMapLocationListener, AMap.OnMapTouchListener, LocationSource {
    /**
     * Compared against distances from AMapUtils.calculateLineDistance, which are in meters. It
     * sets both the radius in which updateDistance picks a nearest point and the range in which
     * the check-in button and marker become active.
     */
    public static float MIN_DISTANCE = 60;//当前位置在多少距离范围内，才弹出打卡点，打卡区域，可以签到
    /**
     * Type codes matched against TrackPoint.getType(). Type 0 marks plain route vertices, 1 marks
     * audio/data points, 2 marks check-in points and 3 to 9 mark kinds of places. clickMarker and
     * showPop treat any type above 2 as a place, and showPointPopWindow's switch uses the same 3
     * to 9 literals for its fallback labels.
     */
    public static Integer ELEMENT_TYPE_NONE = 0;
    public static Integer ELEMENT_TYPE_DATA = 1;
    public static Integer ELEMENT_TYPE_CHECKIN = 2;
    public static Integer ELEMENT_TYPE_TOILET = 3;
    public static Integer ELEMENT_TYPE_HOTEL = 4;
    public static Integer ELEMENT_TYPE_SCENIC = 5;
    public static Integer ELEMENT_TYPE_RESTAURANT = 6;
    public static Integer ELEMENT_TYPE_SHOPPING = 7;
    public static Integer ELEMENT_TYPE_REST = 8;
    public static Integer ELEMENT_TYPE_SUPPLY = 9;

    /**
     * The three Glide transformations are built in onCreateView because they need the activity.
     * The circle crop is for the user avatar, the 6dp rounded corners are for the data popup
     * thumbnail, and the top-only corners are for the check-in cover.
     */
    private CircleCropTransformation circleCropTransformation;
    private RoundedCornersTransformation roundedCornersTransformation;
    private RoundedCornersTransformation topRoundedCornersTransformation;

    private long tripId;
    private String tripTitle;
    public AMap aMap;
    private MapView mapView;
    private Button ivMyLocation;
    private Button ivSwitchMap;
    private Button ivTrackButton;
    /**
     * Follow mode. The my-location button sets it to true. Any map touch or zoomToSpan sets it to
     * false. While it is true, each location fix re-centers the camera.
     */
    private boolean autoCenter = false;
    private AMapLocation mLocation;
    /**
     * Rebuilt on every addOverlays call from the route vertices and the start and end points. It
     * stays null until the first load, so zoomToSpan does nothing before then.
     */
    private LatLngBounds.Builder builder;
    /**
     * Created lazily by convertFromGps with GPS as the source type and reused for every point
     * after that.
     */
    private CoordinateConverter converter;
    private TileOverlay tileOverlay;
    /**
     * Keyed by groupId as a string, with "0" used for points that have no group. addOverlays sorts
     * each list in place by id, so updateDistance later walks the points in id order.
     */
    private Map<String, List<TrackPoint>> dataMap = new HashMap<>();
    /**
     * markerMap and pointMap hold only typed points (type above 0), keyed by point id. addOverlay
     * fills them, and loadPoints empties them before each redraw. A repeated id overwrites the
     * earlier entry.
     */
    private Map<Long, Marker> markerMap = new Hashtable<>();
    private Map<Long, TrackPoint> pointMap = new Hashtable<>();
    /**
     * The single open popup, or null. Each popup's dismiss listener resets it to null. The data
     * and place popups do nothing while it is non-null, whereas the check-in popup dismisses the
     * existing one first.
     */
    private PopupWindow popupWindow;
    /**
     * Set from each successful fix. Until the first fix arrives it is null, and updateDistance
     * then returns without measuring.
     */
    private LatLng currentLatLng;
    private OnLocationChangedListener locationChangedListener;
    private AMapLocationClient locationClient;
    /**
     * When this equals 1, check-ins must follow route order; updateDistance then flags points that
     * follow an unchecked one.
     */
    private Integer isOrder;
    private ImageView ivController;
    private SeekBar seekBar;
    private TextView tvPastTime;
    private TextView tvTotalTime;
    /**
     * Null until onServiceConnected runs, which happens asynchronously after the bind in
     * onCreateView.
     */
    private AudioService.MyBinder mBinder;
    /**
     * Service callbacks are turned into messages on this handler, so seek bar and button updates
     * run on the handler's looper instead of the callback's thread.
     */
    private Handler mHandler = new MyHandler(this);


    //解决内存泄露的静态handler
    static class MyHandler extends Handler {

        WeakReference<TripRoadMapFragment> mWeakReference;

        public MyHandler(TripRoadMapFragment fragment) {
            mWeakReference = new WeakReference<TripRoadMapFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The weak reference returns null once the fragment has been collected, so the
            // progress case checks for that before touching views.
            final TripRoadMapFragment fragment = mWeakReference.get();
            // what 1 carries playback position in arg1 and total duration in arg2, as sent by
            // updatePlayProgress. what 2 carries an AudioService state in arg1, as sent by
            // updatePlayState.
            switch (msg.what) {

                case 1:
                    if (fragment != null) {
                        if (fragment.seekBar != null) {
                            // The max is set first because SeekBar clamps progress to the current
                            // max. With an old max of 100, a new position of 50000 would otherwise
                            // be clamped to 100.
                            fragment.seekBar.setMax(msg.arg2);
                            fragment.seekBar.setProgress(msg.arg1);
                        }
                        //播放时间
                        if (fragment.tvPastTime != null) {
                            // The integer division turns the callback value into whole seconds for
                            // formatSeconds, dropping any fraction: 83500 becomes 83.
                            fragment.tvPastTime.setText(CommonDateUtils.formatSeconds(msg.arg1/1000));
                        }

                        //总时长
                        if (fragment.tvTotalTime != null) {
                            fragment.tvTotalTime.setText(CommonDateUtils.formatSeconds(msg.arg2/1000));
                        }
                    }
                    break;
                case 2:
                    switch (msg.arg1) {
                        case AudioService.STATE_IDLE:
                        case AudioService.STATE_PAUSED:
                        case AudioService.STATE_COMPLETED:
                            // The idle, paused and completed states all show the play icon, so the
                            // next tap in ivController's listener starts or resumes playback.
                            fragment.ivController.setImageResource(com.zenvolio.app.R.drawable.video_play_btn_play2);
                            // Only idle and completed also reset the shown time and the bar to
                            // zero. Paused keeps the position.
                            if (msg.arg1 == AudioService.STATE_COMPLETED || msg.arg1 == AudioService.STATE_IDLE) {
                                if (fragment.tvPastTime != null)
                                    fragment.tvPastTime.setText(CommonDateUtils.formatSeconds(0));
                                if (fragment.seekBar != null) fragment.seekBar.setProgress(0);
                            }
                            break;
                        case AudioService.STATE_PLAYING:
                            if (fragment.ivController != null)
                                fragment.ivController.setImageResource(com.zenvolio.app.R.drawable.video_play_btn_pause);
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * The trip id and title are kept as plain fields. loadPoints and the check-in request send
     * tripId, and the check-in popup shows tripTitle.
     */
    public static TripRoadMapFragment newInstance(long tripId, String tripTitle) {
        TripRoadMapFragment tripRoadMapFragment = new TripRoadMapFragment();
        tripRoadMapFragment.setTripId(tripId);
        tripRoadMapFragment.setTripTitle(tripTitle);
        return tripRoadMapFragment;
    }

    public void setTripId(long tripId) {
        this.tripId = tripId;
    }

    public void setTripTitle(String tripTitle) {
        this.tripTitle = tripTitle;
    }

    public Integer getIsOrder() {
        return isOrder;
    }

    /**
     * A null value is stored as 0, so ordering is enforced only when the caller passes 1
     * explicitly.
     */
    public void setIsOrder(Integer isOrder) {
        this.isOrder = isOrder == null ? 0 : isOrder;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(com.zenvolio.app.R.layout.fragment_trip_road_map, container, false);
        mapView = (MapView) rootView.findViewById(com.zenvolio.app.R.id.mapView);
        // MapView needs its lifecycle calls forwarded, and onCreate must run before initMap reads
        // the map from it.
        mapView.onCreate(savedInstanceState);
        ivMyLocation = (Button) rootView.findViewById(com.zenvolio.app.R.id.ivMyLocation);
        ivSwitchMap = (Button) rootView.findViewById(com.zenvolio.app.R.id.ivSwitchMap);
        ivTrackButton = (Button) rootView.findViewById(com.zenvolio.app.R.id.ivTrackLocation);
        ivMyLocation.setOnClickListener(this);
        ivSwitchMap.setOnClickListener(this);
        ivTrackButton.setOnClickListener(this);
        circleCropTransformation = new CircleCropTransformation(activity);
        roundedCornersTransformation = new RoundedCornersTransformation(Glide.get(activity).getBitmapPool(), DeviceUtils.dip2px(6));
        topRoundedCornersTransformation = new RoundedCornersTransformation(Glide.get(activity).getBitmapPool(), DeviceUtils.dip2px(6), TransformationUtils.CornerType.TOP);

        Intent intent = new Intent(activity, AudioService.class);
        // BIND_AUTO_CREATE creates the service if it is not running. mBinder stays null until the
        // connection callback arrives, so the audio controls depend on that callback. The matching
        // unbind is in onDestroyView.
        activity.bindService(intent, this, Context.BIND_AUTO_CREATE);
        initMap();
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
        // locationClient is null until the map has loaded and again after deactivate, so this call
        // is skipped in those periods.
        if (locationClient != null) {
            locationClient.startLocation();
        }
        // Each resume reloads and redraws every point after a 100ms delay. Returning from a detail
        // screen therefore refreshes check-in states from the server.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadPoints();
            }
        }, 100);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
        // Dismissing runs the popup's dismiss listener, so leaving the screen with the data popup
        // open also releases the audio through mBinder.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        if (locationClient != null) {
            locationClient.stopLocation();
        }
    }

    @Override
    public void onDestroy() {
        // deactivate also destroys the location client, so onDestroy tears down location updates
        // in addition to the marker listener.
        aMap.removeOnMarkerClickListener(onMarkerClickListener);
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        deactivate();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        activity.unbindService(this);
        if (mapView != null) {
            // The map is hidden before it is destroyed and before the service is let go in the
            // same teardown.
            mapView.setVisibility(View.INVISIBLE);
            mapView.onDestroy();
        }
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        super.onDestroyView();
    }

    private void initMap() {
        aMap = mapView.getMap();
        // Registering this fragment as the location source makes AMap hand over its listener
        // through activate once setMyLocationEnabled(true) runs in initLocation.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        aMap.getUiSettings().setCompassEnabled(true);
        aMap.getUiSettings().setScaleControlsEnabled(true);
        aMap.setOnMarkerClickListener(onMarkerClickListener);
        aMap.setOnMapTouchListener(this);
        // Tapping empty map closes any open popup. For the data popup this also stops its audio.
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        // Map type and location setup wait for the map to finish loading. Until then
        // locationClient stays null and no fixes arrive.
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                aMap.setMapType(AMap.MAP_TYPE_NORMAL);
                initLocation();
            }
        });
    }

    /**
     * 定位初始化
     */
    private void initLocation() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // The style uses a custom arrow icon, a fully transparent outline (alpha 0) and a faint
        // fill (alpha 50) for the accuracy circle.
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(com.zenvolio.app.R.drawable.map_icon_arrow));
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
        myLocationStyle.radiusFillColor(Color.argb(50, 200, 200, 255));
        myLocationStyle.strokeWidth(5f);
        myLocationStyle.myLocationType(5);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);
        // This client produces the fixes, which arrive in onLocationChanged. AMap's own
        // my-location layer only draws what activate's listener is given.
        locationClient = new AMapLocationClient(getContext());

        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //设置定位模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否返回地址信息（默认返回地址信息）
        mLocationOption.setNeedAddress(false);
        mLocationOption.setWifiScan(true);
        // High-accuracy mode with GPS preferred and Wi-Fi scanning enabled, and no address lookup.
        mLocationOption.setGpsFirst(true);
        //设置定位监听
        locationClient.setLocationListener(this);
        // A fix every 3000ms, continuing until stopped, since once-only location is turned off.
        // Each fix reruns the full distance and popup pass in onLocationChanged.
        mLocationOption.setInterval(3000);
        //设置是否只定位一次,默认为false
        mLocationOption.setOnceLocation(false);
        //给定位客户端对象设置定位参数
        locationClient.setLocationOption(mLocationOption);
        //启动定位
        locationClient.stopLocation();
        // From here the client keeps running until onPause stops it; onResume restarts it and
        // deactivate destroys it.
        locationClient.startLocation();
    }

    /**
     * 对marker标注点点击响应事件
     */
    private AMap.OnMarkerClickListener onMarkerClickListener = new AMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            clickMarker(marker);
            // Returning true marks the click as handled, so the map skips its default marker
            // behaviour such as showing an info window.
            return true;
        }
    };

    /**
     * 缩放地图以显示整条路线
     */
    private void zoomToSpan() {
        if (builder != null) {
            LatLngBounds bounds = builder.build();
            // Fits all included route points with 100px padding on each side, animated over 100ms.
            aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, 100, 100, 100, 100), 100, null);
        }
        // Turning follow mode off keeps the next location fix from pulling the camera away from
        // the route view.
        autoCenter = false;
    }

    private String getImagePathFromCache(String imageUrl){
        FutureTarget<File> future = Glide.with(getContext())
                .load(imageUrl)
                .downloadOnly(256,256);
        try {
            File cacheFile=future.get(10, TimeUnit.SECONDS);
            String path = cacheFile.getAbsolutePath();
            return "file://"+path;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
        Glide.clear(future);
        return imageUrl;
    }


    /**
     * Adds a satellite-style tile layer. AMap asks the provider for each tile by x, y and zoom.
     * The provider formats a remote tile address, fetches it through Glide's cache and returns a
     * local file URL. The overlay keeps tiles in memory only and sits at zIndex -9999, below all
     * other layers.
     */
    private void addTile() {
        UrlTileProvider tileProvider = new UrlTileProvider(256, 256) {
            @Override
            public URL getTileUrl(int x, int y, int z) {
                URL url = null;
                String mapUrl = String.format("https://mt3.google.cn/maps/vt?lyrs=y&hl=zh-CN&gl=cn&x=%d&y=%d&z=%d",x,y,z);
                String pathUrl = getImagePathFromCache(mapUrl);
                try {
                    // If the string is not a valid URL, url stays null and that tile is returned
                    // as null.
                    url = new URL(pathUrl);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                return url;
            }
            @Override
            public int getTileHeight() {
                return 256;
            }
            @Override
            public int getTileWidth() {
                return 256;
            }
        };
        if (tileProvider != null) {
            // Kept so that the switch button in onClick can remove this layer later.
            tileOverlay = aMap.addTileOverlay(new TileOverlayOptions()
                    .tileProvider(tileProvider)
                    .diskCacheEnabled(false)
                    .memoryCacheEnabled(true)
                    .zIndex(-9999));
        }
    }

    //显示音频弹层
    private void showDataPopWindow(final TrackPoint trackPoint) {
        // Does nothing while any popup is open, so a new data point cannot replace a popup that is
        // already showing.
        if (popupWindow != null) return;
        View view = layoutInflater.inflate(com.zenvolio.app.R.layout.pop_window_content, null, false);
        popupWindow = new PopupWindow();
        popupWindow.setContentView(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(false);
        // Anchored to the bottom of the fragment's root view and as wide as the screen.
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow = null;
                // Every way of closing this popup releases the player: map tap, onPause,
                // onDestroyView, or the check-in popup replacing it. This needs mBinder to be
                // bound.
                mBinder.release();
            }
        });

        ImageView ivPicture = (ImageView) view.findViewById(com.zenvolio.app.R.id.ivPicture);
        TextView tvContent = (TextView) view.findViewById(com.zenvolio.app.R.id.tvContent);
        // These fields are reassigned to the new popup's views so MyHandler and the progress
        // callback update whichever popup was opened last.
        tvPastTime = (TextView) view.findViewById(com.zenvolio.app.R.id.tvPastTime);
        tvTotalTime = (TextView) view.findViewById(com.zenvolio.app.R.id.tvTotalTime);
        ivController = (ImageView) view.findViewById(com.zenvolio.app.R.id.ivController);
        seekBar = (SeekBar) view.findViewById(com.zenvolio.app.R.id.seekBar);
        View llAudioController = view.findViewById(com.zenvolio.app.R.id.llAudioController);
        // The thumbnail is requested at 80x80 and drawn with the 6dp rounded-corner
        // transformation.
        Glide.with(this).load(BaseUtils.transformImageUrl(trackPoint.getCover(), 80, 80)).centerCrop().bitmapTransform(roundedCornersTransformation).into(ivPicture);
        if (!TextUtils.isEmpty(trackPoint.getExt())) {
            try {
                // ext is a JSON string whose desc field supplies the text. If parsing fails,
                // tvContent keeps whatever text the layout gives it.
                JSONObject jsonObject = new JSONObject(trackPoint.getExt());
                String desc = jsonObject.optString("desc");
                if (!TextUtils.isEmpty(desc)) {
                    tvContent.setText(desc);
                } else {
                    tvContent.setText("暂无内容");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            tvContent.setText("暂无内容");
        }
        //判断是否有音频
        if (!TextUtils.isEmpty(trackPoint.getAudio())) {
            // Playback starts as soon as the popup opens, so the pause icon is shown right away.
            // Points without audio hide the whole controller.
            llAudioController.setVisibility(View.VISIBLE);
            mBinder.start(trackPoint.getAudio());
            ivController.setImageResource(com.zenvolio.app.R.drawable.video_play_btn_pause);

        } else {
            llAudioController.setVisibility(View.GONE);
        }

        ivPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(trackPoint.getDtype() == 5){//官方活动
                    // A did of 0 means there is no event to open.
                    if(trackPoint.getDid()!=0){
                        Intent intent = new Intent(activity,EventInfoActivity.class);
                        intent.putExtra("id",trackPoint.getDid());
                        startActivity(intent);
                    }
                }
            }
        });

        ivController.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Status handling mirrors MyHandler. Idle or completed restarts from the URL,
                // paused resumes, and playing pauses.
                if (mBinder.getStatus() == AudioService.STATE_IDLE || mBinder.getStatus() == AudioService.STATE_COMPLETED) {
                    mBinder.start(trackPoint.getAudio());
                    ivController.setImageResource(com.zenvolio.app.R.drawable.video_play_btn_pause);
                } else if (mBinder.getStatus() == AudioService.STATE_PAUSED) {
                    ivController.setImageResource(com.zenvolio.app.R.drawable.video_play_btn_pause);
                    mBinder.play();
                } else if (mBinder.getStatus() == AudioService.STATE_PLAYING) {
                    ivController.setImageResource(com.zenvolio.app.R.drawable.video_play_btn_play2);
                    mBinder.pause();
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The drag is bracketed by this flag: true when the touch starts and false on
                // release, just before the seek is sent.
                mBinder.setIsChangingSeekBar(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //拖动结束后由service跳转到对应的播放位置
                mBinder.setIsChangingSeekBar(false);
                // The progress is in the same units as the bar's max, which MyHandler takes from
                // the duration the service reports.
                mBinder.seekTo(seekBar.getProgress());
            }
        });
    }

    //打点
    private void showPointPopWindow(TrackPoint point) {
        // Same early return as the data popup: an open popup blocks this one.
        if (popupWindow != null)
            return;
        View view = layoutInflater.inflate(com.zenvolio.app.R.layout.pop_window_point, null, false);
        popupWindow = new PopupWindow();
        popupWindow.setContentView(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(false);
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow = null;
            }
        });
        TextView tvName = (TextView) view.findViewById(com.zenvolio.app.R.id.tvName);
        TextView tvLatLng = (TextView) view.findViewById(com.zenvolio.app.R.id.tvLatLng);
        TextView tvDistance = (TextView) view.findViewById(com.zenvolio.app.R.id.tvDistance);
        if (!TextUtils.isEmpty(point.getExt())) {
            try {
                JSONObject jsonObject = new JSONObject(point.getExt());
                String desc = jsonObject.optString("desc");
                if (!TextUtils.isEmpty(desc)) {
                    tvName.setText(desc);
                } else {
                    // When desc is empty, the name falls back to a fixed label for type codes 3 to
                    // 9, the same values as ELEMENT_TYPE_TOILET to ELEMENT_TYPE_SUPPLY. Other
                    // types show the no-content text.
                    switch (point.getType()) {
                        case 3:
                            tvName.setText("洗手间");
                            break;
                        case 4:
                            tvName.setText("酒店");
                            break;
                        case 5:
                            tvName.setText("景点");
                            break;
                        case 6:
                            tvName.setText("餐厅");
                            break;
                        case 7:
                            tvName.setText("超市");
                            break;
                        case 8:
                            tvName.setText("活动广场");
                            break;
                        case 9:
                            tvName.setText("补给站");
                            break;
                        default:
                            tvName.setText("暂无内容");
                            break;
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                tvName.setText("暂无内容");
            }
        } else {
            tvName.setText("暂无内容");
        }
        // Shows the point's stored coordinates as received from the server, before any GPS-to-map
        // conversion.
        tvLatLng.setText("经纬度:" + BaseUtils.getNewDouble(point.getLat()) + "," + BaseUtils.getNewDouble(point.getLng()));
        // The distance is stored in meters by updateDistance and divided by 1000 here, so 1500 is
        // shown as 1.5km after formatting.
        tvDistance.setText("距离:" + BaseUtils.getNewDouble(point.getDistance() / 1000) + "km");
    }


    private void showCheckInPopWindow(final TrackPoint point) {
        // Unlike the other popups, this one replaces any open popup. PopupWindow runs the dismiss
        // listener during dismiss, which resets the field and, for a data popup, releases the
        // audio before the new popup is assigned.
        if(popupWindow != null)
            popupWindow.dismiss();

        View view = layoutInflater.inflate(com.zenvolio.app.R.layout.pop_window_checkin, null, false);
        popupWindow = new PopupWindow();
        popupWindow.setContentView(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Fills the whole screen and is centered, so the surrounding container works as a
        // backdrop.
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(false);
        popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow = null;
            }
        });
        FrameLayout container = (FrameLayout) view.findViewById(com.zenvolio.app.R.id.container);
        // Tapping the full-screen backdrop closes the check-in popup.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(view.getId() != com.zenvolio.app.R.id.checkin){
                    if (popupWindow.isShowing()) popupWindow.dismiss();
                }
            }
        });
        RatioImageView ivCover = (RatioImageView) view.findViewById(com.zenvolio.app.R.id.cover);
        final ImageView avatar = (ImageView)view.findViewById(com.zenvolio.app.R.id.avatar);
        TextView tvNickName = (TextView)view.findViewById(com.zenvolio.app.R.id.nickName);
        TextView tvTitle = (TextView)view.findViewById(com.zenvolio.app.R.id.title);
        RoundCornerTextView tvName = (RoundCornerTextView)view.findViewById(com.zenvolio.app.R.id.name);
        TextView distance = (TextView) view.findViewById(com.zenvolio.app.R.id.distance);
        final RoundCornerButton checkin = (RoundCornerButton)view.findViewById(com.zenvolio.app.R.id.checkin);

        // The current user's avatar is loaded as a bitmap and circle-cropped by hand to 80x80. If
        // loading fails, the point is marked as image-downloaded and a placeholder is drawn
        // through the circle crop instead.
        String userAvatar = BaseApplication.getCurrentUserRole(BaseApplication.getCurrentIid()).getImgPath();
        Glide.with(this).
                load(BaseUtils.transformImageUrl(userAvatar, 80, 80)).
                asBitmap().
                error(com.zenvolio.app.R.drawable.map_img_text).
                into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        avatar.setImageBitmap(circleCropTransformation.transform(Glide.get(activity).getBitmapPool(), resource, 80, 80));
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        point.setImgDownloaded(true);
                        Glide.with(TripRoadMapFragment.this)
                                .load(com.zenvolio.app.R.drawable.map_img_text)
                                .bitmapTransform(circleCropTransformation)
                                .into(avatar);
                    }
                });

        // The cover is requested at screen width by 76% of screen width. On a 1080px-wide screen
        // that is 1080x820, because 820.8 is truncated.
        Glide.with(this).load(BaseUtils.transformImageUrl(point.getCover(), DeviceUtils.getScreenWidth(), (int) (DeviceUtils.getScreenWidth() * 0.76))).centerCrop().bitmapTransform(topRoundedCornersTransformation).into(ivCover);
        tvNickName.setText(BaseApplication.getCurrentUserRole(BaseApplication.getCurrentIid()).getNickname());
        tvTitle.setText(tripTitle);
        String content = "签到点";
        if (!TextUtils.isEmpty(point.getExt())) {
            try {
                JSONObject jsonObject = new JSONObject(point.getExt());
                // Once ext parses, optString replaces the default label even when desc is absent,
                // in which case it returns an empty string.
                content = jsonObject.optString("desc");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        tvName.setText(content);
        checkin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both rid and checkRid carry the current role's id. addrId identifies the
                // check-in point.
                ApiParam apiParam = new ApiParam();
                apiParam.setUrl(Url.MY_TRIP_ROAD_CHECKIN);
                apiParam.setResponseClazz(MyTripRoadCheckInResponse.class);
                apiParam.putParam("tripId", tripId);
                apiParam.putParam("iid", BaseApplication.getCurrentIid());
                apiParam.putParam("rid", BaseApplication.getCurrentUserRole(BaseApplication.getCurrentIid()).getId());
                apiParam.putParam("checkRid", BaseApplication.getCurrentUserRole(BaseApplication.getCurrentIid()).getId());
                apiParam.putParam("addrId", point.getId());
                ApiRequest apiRequest = new ApiRequest<>(apiParam, new MyResponseListener<MyTripRoadCheckInResponse>(activity) {
                    @Override
                    public void onResponse(MyTripRoadCheckInResponse response) {
                        super.onResponse(response);
                        // On success, the button is greyed out and locked and the point is marked
                        // checked. updateUI then switches this point's marker to the signed-in
                        // icon.
                        if (response.isSuccess()) {
                            checkin.setBackgroundColor(getResources().getColor(com.zenvolio.app.R.color.gray1));
                            checkin.setClickable(false);
                            checkin.setText("已签到");
                            point.setChecked(1);
                            updateUI();
                            // The result is a String-to-Double map. An "all" value above 0 means
                            // every point on the trip is now checked, and "checkInTime" is stored
                            // on the point as a long.
                            Set<Map.Entry<String, Double>> entrySet = response.getT().entrySet();
                            for (Map.Entry<String, Double> e : entrySet) {
                                String key = e.getKey();
                                if (key.equals("all")) {
                                    if (e.getValue() > 0) {
                                        point.setAll(true);
                                    } else {
                                        point.setAll(false);
                                    }
                                } else if (key.equals("checkInTime")) {
                                    point.setUpdateTime(e.getValue().longValue());
                                }
                            }
                            //显示签到庆祝弹窗
                            showCelebrate(point);
                        }
                    }
                }, new MyResponseErrorListener(activity) {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                    }
                });
                activity.executeRequest(apiRequest, false);
            }
        });

        if (TextUtils.isEmpty(point.getDesc()))
            distance.setText(BaseUtils.getNewDouble(point.getDistance() / 1000) + "km " + "打卡点");
        else
            distance.setText(point.getDesc());
        // A checked point keeps the button locked. Otherwise it is enabled only within
        // MIN_DISTANCE: 45m enables it and 75m shows the cannot-check-in text.
        if (point.getChecked() == 1) {
            checkin.setEnabled(false);
            checkin.setText("已签到");
        } else {
            if (point.getDistance() <= MIN_DISTANCE) {
                checkin.setEnabled(true);
                checkin.setText("立刻签到");
            } else {
                checkin.setEnabled(false);
                checkin.setText("不可签到");
            }
        }
    }

    private void clickMarker(Marker marker) {
        // Only markers from addOverlay carry a Bundle. The start and end markers from addFixPoint
        // have none, so clicks on them are ignored.
        Bundle bundle = (Bundle) marker.getObject();
        if (bundle != null) {
            long pointId = bundle.getLong("pointId");
            if (pointId > 0) {
                // pointMap is filled in addOverlay under the same id that is stored in the
                // marker's Bundle.
                TrackPoint point = pointMap.get(pointId);
                if (point.getType() == ELEMENT_TYPE_DATA) {
                    showDataPopWindow(point);
                } else if (point.getType() == ELEMENT_TYPE_CHECKIN) {
                    // Check-in rules are tested in this order: already checked, then an earlier
                    // unchecked point while ordering is on, then distance over MIN_DISTANCE. Only
                    // a point that passes all three opens the popup.
                    if (point.getChecked() > 0) {
                        Toast.makeText(activity.getApplicationContext(), "您已签到,不需要重复签到", Toast.LENGTH_SHORT).show();
                    } else if (point.isPrevHasNotChecked() && getIsOrder() == 1) {
                        Toast.makeText(activity.getApplicationContext(), "前面有未签到的点,请按顺序签到", Toast.LENGTH_SHORT).show();
                    } else if (point.getDistance() > MIN_DISTANCE) {
                        Toast.makeText(activity.getApplicationContext(), "距离太远,无法签到", Toast.LENGTH_SHORT).show();
                    } else {
                        showCheckInPopWindow(point);
                    }
                } else if (point.getType() > ELEMENT_TYPE_CHECKIN) {
                    showPointPopWindow(point);
                }
            }
        }
    }

    private void initData() {
        // Redraws everything, and recomputes distances only once a location fix exists. Marker
        // icons then follow on the next updateUI call.
        addOverlays();
        if (currentLatLng != null)
            updateDistance();
    }


    /**
     * 生成等间距的数值，用于渐变色
     */
    public static int[] range(int from, int to, int count) {
        // Returns count whole numbers starting at from and rising by (to-from)/count, truncated,
        // so the last value stays below to. For example, range(0, 255, 4) gives 0, 63, 127, 191. A
        // count of 0 gives an empty array.
        int[] values = new int[count];
        double step = (to - from) * 1D / (count);
        for (int i = 0; i < count; i++) {
            values[i] = (int) (from + i * step);
        }
        return values;
    }

    private List<Integer> getColors(int[] cur, int[] next, int size) {
        List<Integer> colors = new ArrayList<Integer>();
        // A size of zero or less yields a single color taken from cur. Otherwise each RGB channel
        // is interpolated separately with range, giving one color per point.
        if (size <= 0)
            colors.add(Color.rgb(cur[0], cur[1], cur[2]));
        else {
            int[] r = range(cur[0], next[0], size);
            int[] g = range(cur[1], next[1], size);
            int[] b = range(cur[2], next[2], size);
            for (int i = 0; i < size; i++) {
                colors.add(Color.rgb(r[i], g[i], b[i]));
            }
        }
        return colors;
    }

    /**
     * 设置路线上所有点
     */
    private synchronized void addOverlays() {
        // Clears every drawn overlay so a reload does not stack duplicate lines and markers.
        // loadPoints has already emptied markerMap and pointMap before this runs.
        aMap.clear();
        builder = new LatLngBounds.Builder();
        for (String key : dataMap.keySet()) {
            List<TrackPoint> trackpointlist = dataMap.get(key);
            if (trackpointlist != null && trackpointlist.size() > 0) {
                Collections.sort(trackpointlist, new Comparator<TrackPoint>() {
                    @Override
                    public int compare(TrackPoint o1, TrackPoint o2) {
                        // Ascending id order, so each group's line and the ordering checks in
                        // updateDistance follow point ids.
                        return (int) (o1.getId() - o2.getId());
                    }
                });
                List<LatLng> points = new ArrayList<LatLng>();
                // One gradient color per point in the group, with typed points included.
                List<Integer> colors = getColors(new int[]{0, 255, 0}, new int[]{255, 165, 0}, trackpointlist.size());
                for (int i = 0; i < trackpointlist.size(); i++) {
                    TrackPoint trackpoint = trackpointlist.get(i);
                    // Start and end markers are drawn only when there is a single group. With
                    // several groups, no group gets them. The first and last points are also added
                    // to the line and the camera bounds.
                    if (i == 0 && dataMap.keySet().size() <= 1) {
                        addFixPoint(trackpoint, 1);//起点
                        LatLng latLng = convertFromGps(new LatLng(trackpoint.getLat(), trackpoint.getLng()));
                        points.add(latLng);
                        builder.include(latLng);
                    } else if (i == trackpointlist.size() - 1 && dataMap.keySet().size() <= 1) {
                        addFixPoint(trackpoint, 2);//终点
                        LatLng latLng = convertFromGps(new LatLng(trackpoint.getLat(), trackpoint.getLng()));
                        points.add(latLng);
                        builder.include(latLng);
                    }
                    // Typed points become clickable markers and stay off the line. Type 0 points
                    // are the route vertices that make up the line and the bounds used by
                    // zoomToSpan.
                    if (trackpoint.getType() > 0) {
                        addOverlay(trackpoint);
                    } else {
                        LatLng latLng = convertFromGps(new LatLng(trackpoint.getLat(), trackpoint.getLng()));
                        points.add(latLng);
                        builder.include(latLng);
                    }
                }
                // 添加路线
                PolylineOptions polylineOptions = new PolylineOptions().width(8);
                polylineOptions.colorValues(colors).addAll(points).useGradient(true);
                Polyline polyline = aMap.addPolyline(polylineOptions);
                // The line is drawn at zIndex 3; place markers use 5 and start/end markers use
                // 1000.
                polyline.setZIndex(3);
            }
        }
        zoomToSpan();
    }

    /**
     * Type 1 draws the start icon and type 2 the end icon; any other value returns without adding
     * a marker. No Bundle is attached, so clickMarker ignores these markers.
     */
    private synchronized void addFixPoint(TrackPoint trackpoint, int type) {
        LatLng latLng = convertFromGps(new LatLng(trackpoint.getLat(), trackpoint.getLng()));
        MarkerOptions markerOption = new MarkerOptions().position(latLng);
        BitmapDescriptor descriptor = null;
        if (type == 1)
            descriptor = BitmapDescriptorFactory.fromResource(com.zenvolio.app.R.drawable.ic_start_point);
        else if (type == 2)
            descriptor = BitmapDescriptorFactory.fromResource(com.zenvolio.app.R.drawable.ic_end_point);
        else return;
        markerOption.icon(descriptor).zIndex(1000);
        aMap.addMarker(markerOption);
    }

    /**
     * 添加marker
     */
    private synchronized void addOverlay(TrackPoint trackpoint) {
        LatLng latLng = convertFromGps(new LatLng(trackpoint.getLat(), trackpoint.getLng()));
        MarkerOptions markerOption = new MarkerOptions()
                .position(latLng);
        markerOption.title("");
        // Types outside 1 to 9 get the generic interest icon. Check-in points start with the
        // can-sign-in icon until updateUI sets the right one.
        markerOption.icon(trackpoint.getType() == ELEMENT_TYPE_DATA ? BitmapDescriptorFactory.fromResource(com.zenvolio.app.R.drawable.point_cur_dadian_pic) : trackpoint.getType() == ELEMENT_TYPE_CHECKIN ? BitmapDescriptorFactory.fromResource(com.zenvolio.app.R.drawable.icon_marker_match_can_sign_in)
                : trackpoint.getType() == ELEMENT_TYPE_TOILET ? BitmapDescriptorFactory.fromResource(com.zenvolio.app.R.drawable.ic_interest_map_toilet)
                : trackpoint.getType() == ELEMENT_TYPE_HOTEL ? BitmapDescriptorFactory.fromResource(com.zenvolio.app.R.drawable.ic_interest_map_hotel)
                : trackpoint.getType() == ELEMENT_TYPE_SCENIC ? BitmapDescriptorFactory.fromResource(com.zenvolio.app.R.drawable.ic_interest_map_scenic)
                : trackpoint.getType() == ELEMENT_TYPE_RESTAURANT ? BitmapDescriptorFactory.fromResource(com.zenvolio.app.R.drawable.ic_interest_map_restaurant)
                : trackpoint.getType() == ELEMENT_TYPE_SHOPPING ? BitmapDescriptorFactory.fromResource(com.zenvolio.app.R.drawable.ic_interest_map_shopping)
                : trackpoint.getType() == ELEMENT_TYPE_REST ? BitmapDescriptorFactory.fromResource(com.zenvolio.app.R.drawable.ic_interest_map_rest)
                : trackpoint.getType() == ELEMENT_TYPE_SUPPLY ? BitmapDescriptorFactory.fromResource(com.zenvolio.app.R.drawable.ic_interest_map_supply)
                : BitmapDescriptorFactory.fromResource(com.zenvolio.app.R.drawable.point_interest)).zIndex(5);
        // The title starts empty and is replaced only when the point has a non-empty title.
        String title = trackpoint.getTitle();
        if (title != null && title.length() > 0) {
            markerOption.title(title);
        }
        Marker marker = aMap.addMarker(markerOption);
        Bundle bundle = new Bundle();
        bundle.putLong("pointId", trackpoint.getId());
        marker.setObject(bundle);
        // Both maps use the point id as key, so updateUI and clickMarker can go from a marker to
        // its point.
        markerMap.put(trackpoint.getId(), marker);
        pointMap.put(trackpoint.getId(), trackpoint);
    }

    /**
     * Only check-in markers change icon: checked shows signed-in, within MIN_DISTANCE shows
     * can-sign-in, and anything else shows not-signed-in. Other markers keep the icon set in
     * addOverlay.
     */
    private void updateUI() {
        Set<Long> keys = markerMap.keySet();
        for (long key : keys) {
            Marker marker = markerMap.get(key);
            TrackPoint trackPoint = pointMap.get(key);
            if (trackPoint.getType() == ELEMENT_TYPE_CHECKIN) {
                BitmapDescriptor descriptor = null;
                if (trackPoint.getChecked() > 0) {
                    descriptor = BitmapDescriptorFactory.fromResource(com.zenvolio.app.R.drawable.icon_marker_match_sign_in);
                } else if (trackPoint.getDistance() <= MIN_DISTANCE) {
                    descriptor = BitmapDescriptorFactory.fromResource(com.zenvolio.app.R.drawable.icon_marker_match_can_sign_in);
                } else {
                    descriptor = BitmapDescriptorFactory.fromResource(com.zenvolio.app.R.drawable.icon_marker_match_not_sign_in);
                }
                marker.setIcon(descriptor);
            }
        }
    }

    /**
     * 获取打点列表
     */
    private void loadPoints() {
        activity.showProgress();
        ApiParam apiParam = new ApiParam();
        apiParam.setUrl(Url.TRIP_ROAD_POINTS_GET);
        // A page size of 10000 on page 1 fetches the trip's points in a single request.
        apiParam.putParam("pageSize", 10000);
        apiParam.putParam("pageNumber", 1);
        apiParam.putParam("iid", activity.getBindIid());
        apiParam.putParam("rid", BaseApplication.getCurrentUserRole(BaseApplication.getCurrentIid()).getId());
        apiParam.putParam("tripId", tripId);
        apiParam.setResponseClazz(TrackPointListResponse.class);
        ApiRequest apiRequest = new ApiRequest<>(apiParam, new MyResponseListener<TrackPointListResponse>(activity) {
            @Override
            public void onResponse(TrackPointListResponse response) {
                super.onResponse(response);
                // On an unsuccessful response the maps and the map drawing stay as they were. Both
                // the success and error paths dismiss the progress indicator.
                if (response.isSuccess()) {
                    pointMap.clear();
                    markerMap.clear();
                    dataMap.clear();
                    if (response.getData() != null) {
                        for (TrackPoint trackPoint : response.getData()) {
                            String groupId = "0";
                            // Points without a group all fall into the "0" group.
                            if (trackPoint.getGroupId() != null)
                                groupId = String.valueOf(trackPoint.getGroupId());
                            List<TrackPoint> pointList = dataMap.get(groupId);
                            if (pointList == null) {
                                pointList = new ArrayList<>();
                                dataMap.put(groupId, pointList);
                            }
                            pointList.add(trackPoint);
                        }
                    }
                    initData();
                }
                activity.dismissProgress();
            }
        }, new MyResponseErrorListener(activity) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                activity.dismissProgress();
            }
        });
        executeRequest(apiRequest, false);
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        // AMap passes in its listener here. Forwarding fixes to it in onLocationChanged draws the
        // my-location icon.
        locationChangedListener = listener;
    }

    @Override
    public void deactivate() {
        // Called from onDestroy as well as by AMap. Setting the client to null makes onResume and
        // onPause skip it afterwards.
        locationChangedListener = null;
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(this);
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    @Override
    public void onTouch(MotionEvent motionEvent) {
        // Any touch on the map ends follow mode, so manual panning is not undone by the next fix.
        autoCenter = false;
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // An error code of 0 marks a valid fix; any other fix is ignored entirely.
        if (location != null && location.getErrorCode() == 0) {
            mLocation = location;
            currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            if (locationChangedListener != null) locationChangedListener.onLocationChanged(location);
            if (autoCenter) {
                aMap.animateCamera(CameraUpdateFactory.newLatLng(currentLatLng), 100, null);
            }
            // updateDistance refreshes every typed point's distance and order flag and returns the
            // nearest point strictly within MIN_DISTANCE. updateUI then redraws the check-in icons
            // from those values.
            TrackPoint point = updateDistance();
            updateUI();
            if (point != null) {
                if (point.getType() == ELEMENT_TYPE_CHECKIN) {
                    // With ordering on, a nearby unchecked point that still has an unchecked point
                    // before it only shows a toast. Because fixes repeat, an unchecked check-in
                    // point in range reopens its popup on each fix.
                    if (point.isPrevHasNotChecked() && point.getChecked() <= 0 && getIsOrder() == 1) {
                        Toast.makeText(activity.getApplicationContext(), "前面有未签到的点,请按顺序签到", Toast.LENGTH_SHORT).show();
                    }else if(point.getChecked() <= 0){
                        showPop(point);
                    }
                } else {
                    showPop(point);
                }

            }
        }
    }

    private void showPop(final TrackPoint point) {
        // Check-in points always open their popup. Other points open theirs automatically only
        // once per point, and only if they have audio.
        if (point.getType() == ELEMENT_TYPE_CHECKIN) {
            showCheckInPopWindow(point);
        } else {
            if (!point.isHasAutoPlayed() && !TextUtils.isEmpty(point.getAudio())) {
                // The flag is set before the dialog, so choosing cancel does not prompt again on
                // the next fix.
                point.setHasAutoPlayed(true);
                // While other audio is playing or paused, the user is asked before switching.
                // After idle or completed playback, the popup opens directly.
                if (mBinder.getStatus() != AudioService.STATE_COMPLETED && mBinder.getStatus() != AudioService.STATE_IDLE) {
                    final TextDialog pDialog = new TextDialog().create(activity);
                    pDialog.setCanceledOnTouchOutside(false);
                    pDialog.setCancelable(false);
                    pDialog.setTitle("您已进入另一区域，是否切换至该区域的音频内容？");
                    pDialog.addButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pDialog.dismiss();
                        }
                    });
                    pDialog.addButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pDialog.dismiss();
                            if (point.getType() == ELEMENT_TYPE_DATA) {
                                showDataPopWindow(point);
                            } else if (point.getType() > ELEMENT_TYPE_CHECKIN) {
                                showPointPopWindow(point);
                            }
                        }
                    });
                } else {
                    if (point.getType() == ELEMENT_TYPE_DATA) {
                        showDataPopWindow(point);
                    } else if (point.getType() > ELEMENT_TYPE_CHECKIN) {
                        showPointPopWindow(point);
                    }
                }
            }
        }
    }

    /**
     * 经纬度转换
     */
    private LatLng convertFromGps(LatLng n) {
        // The converter is created once with GPS as the source type. Each call sets the new
        // coordinate on it and converts it to map coordinates for drawing and distance
        // measurement.
        if (converter == null) {
            converter = new CoordinateConverter(activity);
            converter.from(CoordinateConverter.CoordType.GPS);
        }
        converter = converter.coord(n);
        return converter.convert();
    }


    /**
     * Scratch state for updateDistance only. It holds the previous check-in point while the loop
     * runs and is reset to null at the end.
     */
    private TrackPoint prevCheckInPoint;

    /**
     * 当前位置与点之间的距离
     */
    private TrackPoint updateDistance() {
        // Without a fix, distances and flags stay as they were and no point is returned.
        if (currentLatLng == null) return null;
        double distance = TripRoadMapFragment.MIN_DISTANCE;
        TrackPoint nearestPoint = null;
        for (String key : dataMap.keySet()) {
            List<TrackPoint> trackpointlist = dataMap.get(key);
            for (int i = 0; i < trackpointlist.size(); i++) {
                TrackPoint trackpoint = trackpointlist.get(i);
                if (trackpoint.getType() == ELEMENT_TYPE_CHECKIN) {
                    if (prevCheckInPoint != null && getIsOrder() == 1) {
                        if (prevCheckInPoint.isPrevHasNotChecked()) {//前面-点有未签到的点
                            trackpoint.setPrevHasNotChecked(true);
                        } else if (prevCheckInPoint.getChecked() <= 0) {//前面紧挨着的一个点没有签到的点,要取消之前应该有的绿点
                            trackpoint.setPrevHasNotChecked(true);
                        } else {//前面紧挨着的点已签到
                            trackpoint.setPrevHasNotChecked(false);
                        }
                    } else {
                        trackpoint.setPrevHasNotChecked(false);
                    }
                    prevCheckInPoint = trackpoint;
                }

                if (trackpoint.getType() > 0) {
                    LatLng latLng = convertFromGps(new LatLng(trackpoint.getLat(), trackpoint.getLng()));
                    double betweenDistance = AMapUtils.calculateLineDistance(currentLatLng, latLng);
                    trackpoint.setDistance(betweenDistance);

                    if (betweenDistance < MIN_DISTANCE && distance > betweenDistance) {
                        distance = betweenDistance;
                        nearestPoint = trackpoint;
                    }
                }
            }
        }
        prevCheckInPoint = null;
        return nearestPoint;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        mBinder = (AudioService.MyBinder) service;
        mBinder.getService().setCallBack(new AudioService.CallBack() {

            @Override
            public void updateProgress(int percent) {
                if (seekBar != null) {
                    // The buffered percentage is scaled to the bar's max: 40 percent of 200000
                    // gives 80000.
                    seekBar.setSecondaryProgress((int) (percent * seekBar.getMax() * 0.01));
                }
            }

            @Override
            public void updatePlayProgress(int progress, int max) {
                Message message = new Message();
                message.what = 1;
                message.arg1 = progress;
                message.arg2 = max;
                mHandler.sendMessage(message);
            }

            @Override
            public void updatePlayState(int state) {
                Message message = new Message();
                message.what = 2;
                message.arg1 = state;
                mHandler.sendMessage(message);
            }
        });
    }

    private void showCelebrate(final TrackPoint trackPoint) {
        // Closes the check-in popup first. Type 2 with a toast marks completion of every check-in,
        // type 1 a single check-in.
        if (popupWindow != null) popupWindow.dismiss();
        final SignCelebrateDialog signCelebrateDialog = new SignCelebrateDialog(getContext());
        if (trackPoint.getAll() != null && trackPoint.getAll()) {
            BaseUtils.showToast(getContext(), "恭喜您，已完成所有签到！");
            signCelebrateDialog.setType(2);
        } else {
            signCelebrateDialog.setType(1);
        }
        signCelebrateDialog.show();
        // After 5 seconds the dialog closes and sharing starts. The cast means this fragment must
        // be hosted by TripRoadDetailActivity.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                signCelebrateDialog.dismiss();
                ((TripRoadDetailActivity)activity).shareWithImage(trackPoint);
            }
        }, 5000);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    @Override
    public void onClick(View view) {
        // The location button works only after a fix. It zooms to the maximum level on the current
        // position and turns follow mode on.
        if (view.getId() == com.zenvolio.app.R.id.ivMyLocation) {
            if (mLocation != null) {
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, aMap.getMaxZoomLevel()), 100, null);
                autoCenter = true;
            }
        } else if (view.getId() == com.zenvolio.app.R.id.ivTrackLocation) {
            zoomToSpan();
        } else if (view.getId() == com.zenvolio.app.R.id.ivSwitchMap) {
            // The button's selected state tracks whether the tile layer is on: selected removes
            // it, unselected adds it, and the state is flipped afterwards.
            if (view.isSelected()) {
                if (tileOverlay != null) {
                    tileOverlay.remove();
                    tileOverlay = null;
                }
            } else {
                addTile();
            }
            view.setSelected(!view.isSelected());
        } else
            super.onClick(view);
    }

    @Override
    public void onBindingDied(ComponentName name) {

    }
}
