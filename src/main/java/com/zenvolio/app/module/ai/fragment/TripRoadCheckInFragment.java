/*
 * Lists the check-in points of one trip for the current user, keeps each point's distance from the
 * device current, and lets the user check in at a point or show a QR code for it. A repeating
 * location client, started in onCreateView, feeds onLocationChanged; that stores the fix in
 * currentLatLng and calls updateDistance. loadMyTrackList also calls updateDistance after a reload
 * once a fix exists. The adapter reads each point's distance, checked flag and ordering flag to
 * draw its row, and sends button taps back to onClick. onClick opens either a QR popup or the
 * check-in popup, and a successful check-in there reloads the list and runs showCelebrate.
 */
package com.zenvolio.app.module.ai.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zenvolio.app.R;
import com.zenvolio.app.config.Url;
import com.zenvolio.app.module.ai.activity.TripRoadDetailActivity;
import com.zenvolio.app.module.ai.bean.TrackPoint;
import com.zenvolio.app.module.ai.bean.TripQcCode;
import com.zenvolio.app.module.ai.bean.response.MyTripRoadCheckInListResponse;
import com.zenvolio.app.module.ai.bean.response.MyTripRoadCheckInResponse;
import com.zenvolio.app.view.common.RoundCornerTextView;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.adapter.SuperAdapter;
import com.zenvolio.core.fragment.SuperFragment;
import com.zenvolio.core.image.glide.transformation.CircleCropTransformation;
import com.zenvolio.core.image.glide.transformation.RoundedCornersTransformation;
import com.zenvolio.core.image.glide.transformation.TransformationUtils;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.util.BaseUtils;
import com.zenvolio.core.util.DeviceUtils;
import com.zenvolio.core.util.EmptyListLayoutUtils;
import com.zenvolio.core.util.LogUtils;
import com.zenvolio.core.util.MyGsonUtils;
import com.zenvolio.core.view.RatioImageView;
import com.zenvolio.core.view.RoundCornerButton;
import com.zenvolio.core.view.dialog.SignCelebrateDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own location listener, so every fix from locationClient arrives at onLocationChanged
 * on this instance.
 */
public class TripRoadCheckInFragment extends SuperFragment implements AMapLocationListener {

    /**
     * Sent as tripId with the list request, the check-in request and inside the QR payload.
     */
    public long tripId;

    private PullToRefreshListView listView;
    /**
     * Created in onViewCreated with no list; entities are filled only by loadMyTrackList.
     */
    private CheckInAdapter adapter;
    private View emptyLayout;

    private AMapLocationClient locationClient;

    /**
     * Latest successful fix, null until the first one arrives; while it is null, updateDistance
     * returns at once and points keep whatever distance they already had.
     */
    private LatLng currentLatLng;

    /**
     * Shown as the title in the check-in popup.
     */
    public String tripTitle;

    /**
     * The check-in popup now on screen, or null. Its dismiss listener resets it to null. The QR
     * popup is held in a local variable instead and is not tracked here.
     */
    private PopupWindow popupWindow;

    private CircleCropTransformation circleCropTransformation;
    /**
     * Rounds only the top corners, by 6 dp, of the cover shown in the check-in popup.
     */
    private RoundedCornersTransformation topRoundedCornersTransformation;
    /**
     * Built lazily by convertFromGps and reused for every point after that.
     */
    private CoordinateConverter converter;

    /**
     * Scratch cursor used only inside updateDistance; it is reset to null at the end of each pass,
     * so each pass starts a new chain.
     */
    private TrackPoint prevCheckInPoint;

    /**
     * 1 makes check-in points follow list order; any other value turns the ordering check in
     * updateDistance and onClick off.
     */
    private Integer isOrder;

    /**
     * Values are written straight into fields and are not put in the fragment's arguments.
     */
    public static TripRoadCheckInFragment newInstance(long tripId, String tripTitle) {
        TripRoadCheckInFragment fragment = new TripRoadCheckInFragment();
        fragment.setTripId(tripId);
        fragment.setTripTitle(tripTitle);
        return fragment;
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

    public void setIsOrder(Integer isOrder) {
        // A null value is stored as 0, which disables ordered check-in.
        this.isOrder = isOrder == null ? 0 : isOrder;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_trip_road_checkin, container, false);
        // Both transformations need the activity and the Glide bitmap pool, so they are made here,
        // once per view.
        circleCropTransformation = new CircleCropTransformation(activity);
        topRoundedCornersTransformation = new RoundedCornersTransformation(Glide.get(activity).getBitmapPool(),
                DeviceUtils.dip2px(6), TransformationUtils.CornerType.TOP);
        // Location updates begin here, before the first onResume, which calls startLocation again
        // on the same client.
        initLocation();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (PullToRefreshListView) view.findViewById(R.id.listview);
        adapter = new CheckInAdapter(activity, this, null);
        listView.setAdapter(adapter);
        // Pull-to-refresh reloads the whole list through the same path as the first load.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMyTrackList();
            }
        });
        // Built once and attached only when a load returns no points or an unsuccessful status.
        emptyLayout = EmptyListLayoutUtils.getEmptyView(getActivity().getLayoutInflater(), com.zenvolio.app.R.drawable.empty_ic_find, "没有打卡点");
        loadMyTrackList();
    }


    @Override
    public void onResume() {
        super.onResume();
        // The client is null after onDestroy, so the check keeps a late resume from using it.
        if (locationClient != null) {
            locationClient.startLocation();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops fixes while the fragment is not in the foreground; onResume starts them again.
        if (locationClient != null) {
            locationClient.stopLocation();
        }
    }

    @Override
    public void onDestroy() {
        // The listener is unregistered before stopping, so no fix is delivered to this destroyed
        // fragment. The client is then destroyed and nulled so that later lifecycle calls skip it.
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(this);
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Fetches every check-in point of the trip as one page (page 1, size 10000) for the current
     * iid and role, and replaces the adapter's rows with it.
     */
    private void loadMyTrackList() {
        ApiParam param = new ApiParam();
        param.setUrl(Url.MY_CHECKIN_TRIP_ROAD);
        param.setResponseClazz(MyTripRoadCheckInListResponse.class);
        param.putParam("tripId", tripId);
        param.putParam("type", 2);
        param.putParam("pageSize", 10000);
        param.putParam("pageNumber", 1);
        param.putParam("iid", BaseApplication.getCurrentIid());
        param.putParam("rid", BaseApplication.getCurrentUserRole(BaseApplication.getCurrentIid()).getId());
        ApiRequest<MyTripRoadCheckInListResponse> request = new ApiRequest<>(param, new MyResponseListener<MyTripRoadCheckInListResponse>(activity) {
            @Override
            public void onResponse(MyTripRoadCheckInListResponse response) {
                super.onResponse(response);
                // Runs first on the success path, as onErrorResponse does on the error path, so
                // the refresh indicator stops whatever the result.
                listView.onRefreshComplete();
                if (response.isSuccess()) {
                    // Rows are cleared only on a successful status, so an unsuccessful status
                    // leaves the old rows in place.
                    adapter.clearEntities();
                    if (response.getData() != null && response.getData().size() > 0) {
                        adapter.addEntities(response.getData());
                    } else {
                        listView.setEmptyView(emptyLayout);
                    }
                    // When a fix is already known, distances and ordering flags are computed now
                    // instead of waiting up to the next 3000 ms fix.
                    if (currentLatLng != null) {
                        updateDistance();
                    }
                    // Needed for the case with no fix, where updateDistance is skipped and would
                    // not notify.
                    adapter.notifyDataSetChanged();
                } else {
                    listView.setEmptyView(emptyLayout);
                }
            }
        }, new MyResponseErrorListener(activity) {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
                // The error path only stops the indicator; rows stay as they were.
                listView.onRefreshComplete();
            }
        });

        activity.executeRequest(request, false);
    }

    /*
     * 打卡提示框
     */
    private void showCheckInPopWindow(TrackPoint point) {
        // Builds a full-screen popup for one point: the user's avatar and nickname, the point's
        // cover, the trip title, labels from the point's ext JSON, and a check-in button whose
        // state follows the point's checked flag and distance.
        View view = layoutInflater.inflate(R.layout.pop_window_checkin, null);
        // An existing popup is dismissed first, so at most one check-in popup is on screen and
        // tracked by the field.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        popupWindow = new PopupWindow();
        popupWindow.setContentView(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(false);
        popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        // Clears the field once the popup goes away, which lets showCelebrate and the next call
        // see that nothing is open.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow = null;
            }
        });

        FrameLayout container = (FrameLayout) view.findViewById(R.id.container);
        // A tap on the full-screen container closes the popup.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() != R.id.checkin && popupWindow.isShowing())
                    popupWindow.dismiss();
            }
        });

        final RatioImageView cover = (RatioImageView) view.findViewById(R.id.cover);
        final ImageView avatar = (ImageView) view.findViewById(R.id.avatar);
        TextView nickName = (TextView) view.findViewById(R.id.nickName);
        TextView title = (TextView) view.findViewById(R.id.title);
        final RoundCornerTextView name = (RoundCornerTextView) view.findViewById(R.id.name);
        final TextView distance = (TextView) view.findViewById(R.id.distance);
        final RoundCornerButton checkin = (RoundCornerButton) view.findViewById(R.id.checkin);

        String imgPath = BaseApplication.getCurrentUserRole(BaseApplication.getCurrentIid()).getImgPath();
        // The avatar is fetched as an 80 x 80 bitmap and circle-cropped by hand in the target
        // before it is set.
        Glide.with(this).load(BaseUtils.transformImageUrl(imgPath, 80, 80))
                .asBitmap()
                .error(R.drawable.map_img_text)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        avatar.setImageBitmap(circleCropTransformation.transform(Glide.get(activity).getBitmapPool(),resource,80,80));

                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // On failure the point is flagged with setImgDownloaded(true) and the
                        // fallback drawable is shown circle-cropped instead.
                        point.setImgDownloaded(true);
                        Glide.with(TripRoadCheckInFragment.this).load(R.drawable.map_img_text).bitmapTransform(circleCropTransformation).into(avatar);
                    }
                });
        // The cover is requested at screen width by 0.76 of it; with a 1080 px screen that is 1080
        // x 820, since 820.8 is cut to int.
        Glide.with(this).load(BaseUtils.transformImageUrl(point.getCover(), DeviceUtils.getScreenWidth(), (int) (DeviceUtils.getScreenWidth() * 0.76))).centerCrop().bitmapTransform(topRoundedCornersTransformation).into(cover);
        nickName.setText(BaseApplication.getCurrentUserRole(BaseApplication.getCurrentIid()).getNickname());
        title.setText(tripTitle);
        checkin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current role id is sent as both rid and checkRid, and the point id as
                // addrId.
                ApiParam param = new ApiParam();
                param.setUrl(Url.MY_TRIP_ROAD_CHECKIN);
                param.setResponseClazz(MyTripRoadCheckInResponse.class);
                param.putParam("tripId", tripId);
                param.putParam("iid", BaseApplication.getCurrentIid());
                param.putParam("rid", BaseApplication.getCurrentUserRole(BaseApplication.getCurrentIid()).getId());
                param.putParam("checkRid", BaseApplication.getCurrentUserRole(BaseApplication.getCurrentIid()).getId());
                param.putParam("addrId", point.getId());
                ApiRequest<MyTripRoadCheckInResponse> request = new ApiRequest<>(param, new MyResponseListener<MyTripRoadCheckInResponse>(activity) {
                    @Override
                    public void onResponse(MyTripRoadCheckInResponse response) {
                        super.onResponse(response);
                        if (response.isSuccess()) {
                            // After a successful check-in the button is greyed, made unclickable
                            // and relabelled, and the point is marked checked locally before the
                            // list is fetched again.
                            checkin.setBackgroundColor(getResources().getColor(R.color.gray1));
                            checkin.setClickable(false);
                            checkin.setText("已签到");
                            point.setChecked(1);
                            loadMyTrackList();
                            // getT() is read as a map whose numbers are cast from Double.
                            // checkInTime is cut to long and stored as the update time; an all
                            // value above 0 sets the all flag, and the loop ends at the all entry.
                            for (Map.Entry entry : (Set<Map.Entry>) response.getT().entrySet()) {
                                String key = (String) entry.getKey();
                                if (key.equals("checkInTime")) {
                                    double checkInTime = (Double) entry.getValue();
                                    point.setUpdateTime((long) checkInTime);
                                }
                                if (key.equals("all")) {
                                    if ((Double) entry.getValue() > 0) {
                                        point.setAll(true);
                                    } else {
                                        point.setAll(false);
                                    }
                                    break;
                                }
                            }
                            // showCelebrate dismisses this popup before showing its dialog.
                            showCelebrate(point);
                        }
                    }
                }, new MyResponseErrorListener(activity) {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        super.onErrorResponse(volleyError);
                    }
                });

                activity.executeRequest(request, false);
            }
        });

        // The name badge shows ext's desc or the default label; the second label shows ext's
        // title, else desc, else nothing. When ext is empty or not valid JSON, the name badge is
        // left as inflated.
        if (!TextUtils.isEmpty(point.getExt())) {
            try {
                JSONObject object = new JSONObject(point.getExt());
                String extTitle = object.optString("title");
                String desc = object.optString("desc");
                if (!TextUtils.isEmpty(desc)) {
                    name.setText(desc);
                } else {
                    name.setText("签到点");
                }
                if (!TextUtils.isEmpty(extTitle)) {
                    distance.setText(extTitle);
                } else if (!TextUtils.isEmpty(desc)) {
                    distance.setText(desc);
                } else {
                    distance.setText("");
                }
            } catch (JSONException e) {
                e.printStackTrace();

                distance.setText("");
            }
        } else {
            distance.setText("");
        }

        // Checked points get a disabled button. Unchecked points get an enabled button only within
        // TripRoadMapFragment.MIN_DISTANCE of the last fix, using the distance from the latest
        // updateDistance pass.
        if (point.getChecked() == 1) {
            checkin.setEnabled(false);
            checkin.setText("已签到");
        } else if (point.getDistance() <= TripRoadMapFragment.MIN_DISTANCE) {
            checkin.setEnabled(true);
            checkin.setText("立刻签到");
        } else {
            checkin.setEnabled(false);
            checkin.setText("不可签到");
        }
    }

    /**
     * Shows the celebration dialog, then dismisses it after 5000 ms and opens sharing for the
     * point, unless the screen has been left by then. The host activity has to be a
     * TripRoadDetailActivity, because it is cast to one here.
     */
    private void showCelebrate(final TrackPoint point) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        final SignCelebrateDialog dialog = new SignCelebrateDialog(getContext());
        // getAll is a Boolean that stays null until a check-in response sets it, so null is
        // treated as not all done.
        if (point.getAll() != null && point.getAll()) {
            BaseUtils.showToast(getContext(), "恭喜您，已完成所有签到！");
            dialog.setType(2);
        } else {
            dialog.setType(1);
        }
        dialog.show();
        // The Handler is created on the thread that runs this method, so the delayed task runs on
        // that thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded() || activity.isFinishing())
                    return;
                dialog.dismiss();
                ((TripRoadDetailActivity) activity).shareWithImage(point);
            }
        }, 5000);
    }

    /**
     * Row view cache, stored as the row view's tag so that recycled rows skip the findViewById
     * calls.
     */
    static class Holder {
        private final ImageView ivPoster;
        private final TextView tvAddress;
        private final TextView tvDistance;
        private final TextView tvStatus;
        private final Button tvCheckin;
        private final ImageButton tvQRButton;

        Holder(View rootView) {
            ivPoster = (ImageView) rootView.findViewById(R.id.iv_poster);
            tvAddress = (TextView) rootView.findViewById(R.id.tv_address);
            tvDistance = (TextView) rootView.findViewById(R.id.tv_distance);
            tvStatus = (TextView) rootView.findViewById(R.id.tv_status);
            tvCheckin = (Button) rootView.findViewById(R.id.tv_chechin);
            tvQRButton = (ImageButton) rootView.findViewById(R.id.tv_qr_button);
        }
    }

    /**
     * Binds one TrackPoint per row; taps on both row buttons go to the fragment's onClick with the
     * view id and that row's point.
     */
    public class CheckInAdapter extends SuperAdapter<TrackPoint> {

        private TripRoadCheckInFragment fragment;

        public CheckInAdapter(Context context, TripRoadCheckInFragment fragment, List<TrackPoint> list) {
            super(context, list);
            this.fragment = fragment;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final TrackPoint point = getItem(position);
            View rootView = convertView;
            if (rootView == null) {
                // A new row is inflated only when no recycled view is given, and gets its Holder
                // as tag at that time.
                rootView = layoutInflater.inflate(R.layout.item_trip_road_checkin_list, null);
                rootView.setTag(new TripRoadCheckInFragment.Holder(rootView));
            }
            final TripRoadCheckInFragment.Holder holder = (TripRoadCheckInFragment.Holder) rootView.getTag();
            // Listeners are bound again on every call because a recycled row may now show a
            // different point.
            holder.tvCheckin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.onClick(v.getId(), point);
                }
            });
            holder.tvQRButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.onClick(v.getId(), point);
                }
            });

            // The address label shows ext's desc, or the default label when ext is empty,
            // unparsable or has no desc.
            if (!TextUtils.isEmpty(point.getExt())) {
                try {
                    JSONObject ext = new JSONObject(point.getExt());
                    String desc = ext.optString("desc");
                    if (!TextUtils.isEmpty(desc)) {
                        holder.tvAddress.setText(desc);
                    } else {
                        holder.tvAddress.setText("签到点");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    holder.tvAddress.setText("签到点");
                }
            } else {
                holder.tvAddress.setText("签到点");
            }

            // Same title, then desc, then empty rule as the second label in the check-in popup.
            if (!TextUtils.isEmpty(point.getExt())) {
                try {
                    JSONObject ext = new JSONObject(point.getExt());
                    String title = ext.optString("title");
                    if (!TextUtils.isEmpty(title)) {
                        holder.tvDistance.setText(title);
                    } else {
                        String desc = ext.optString("desc");
                        if (!TextUtils.isEmpty(desc)) {
                            holder.tvDistance.setText(desc);
                        } else {
                            holder.tvDistance.setText("");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    holder.tvDistance.setText("");
                }
            } else {
                holder.tvDistance.setText("");
            }
            // A new CircleCropTransformation is made for each bind, unlike the popup, which reuses
            // the one built in onCreateView.
            Glide.with(TripRoadCheckInFragment.this.getContext()).load(point.getCover()).placeholder(R.drawable.placeholder_me_avatar).bitmapTransform(new CircleCropTransformation(activity)).into(holder.ivPoster);

            // A checked row keeps its button enabled, so a tap reaches onClick and opens sharing
            // for the point.
            if (point.getChecked() == 1) {
                holder.tvAddress.setTextColor(Color.rgb(136, 136, 136));
                holder.tvStatus.setText("已签到");
                holder.tvCheckin.setText("已签到");
                holder.tvCheckin.setBackground(getResources().getDrawable(com.zenvolio.app.R.drawable.btn_checkin_finished));
                holder.tvCheckin.setEnabled(true);
            } else if (point.getChecked() == 0) {
                // An unchecked row is enabled only within TripRoadMapFragment.MIN_DISTANCE;
                // farther rows get the finished-style background and a disabled button.
                if (point.getDistance() <= TripRoadMapFragment.MIN_DISTANCE) {
                    holder.tvAddress.setTextColor(Color.rgb(0, 0, 0));
                    holder.tvStatus.setText("已到达签到区域");
                    holder.tvCheckin.setText("签到");
                    holder.tvCheckin.setBackground(getResources().getDrawable(com.zenvolio.app.R.drawable.btn_checkin_normal));
                    holder.tvCheckin.setEnabled(true);
                } else {
                    holder.tvAddress.setTextColor(Color.rgb(136, 136, 136));
                    holder.tvStatus.setText("距离太远 无法签到");
                    holder.tvCheckin.setText("签到");
                    holder.tvCheckin.setBackground(getResources().getDrawable(com.zenvolio.app.R.drawable.btn_checkin_finished));
                    holder.tvCheckin.setEnabled(false);
                }
            }
            return rootView;
        }
    }

    /**
     * Handles the two row buttons by view id: the QR button opens a QR popup, and the check-in
     * button shares, warns about order, or opens the check-in popup.
     */
    public void onClick(int id, final TrackPoint point) {
        if (id == R.id.tv_qr_button) {
            if (point != null) {
                View view = layoutInflater.inflate(R.layout.pop_window_checkin_qr, null);
                // Held in a local variable, so this popup is not replaced or dismissed by
                // showCheckInPopWindow or showCelebrate.
                final PopupWindow popupWindow = new PopupWindow();
                popupWindow.setContentView(view);
                popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.setOutsideTouchable(false);
                popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                FrameLayout container = (FrameLayout) view.findViewById(R.id.container);
                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (popupWindow.isShowing()) popupWindow.dismiss();
                    }
                });
                final RatioImageView cover = (RatioImageView) view.findViewById(R.id.cover);

                // The payload is type 6 with a scheme name made of the package name and a string
                // resource, plus iid, role id, tripId and the point's id. It is turned into JSON
                // and placed as the info parameter of a page URL.
                TripQcCode qrCode = new TripQcCode();
                qrCode.setType(6);
                qrCode.setSchemeName("com.zenvolio.app" + "-" + getResources().getString(R.string.company_interest_id));
                TripQcCode.Info info = new TripQcCode.Info();
                info.setIid(BaseApplication.getCurrentIid());
                info.setRid(BaseApplication.getCurrentUserRole(BaseApplication.getCurrentIid()).getId());
                info.setTripId(tripId);
                info.setAddrId(point.getId());
                qrCode.setData(info);
                String content = MyGsonUtils.toJson(qrCode);
                content = String.format("http://www.download.example/down.html?iid=%s&info=%s", BaseApplication.getCurrentIid() + "", content);
                LogUtils.e("TripRoadCheckInFragment","createBitmap content=" + content);
                Bitmap bitmap = null;
                // Encodes with error correction level L, UTF-8 and a 1-module margin into a square
                // of 30% of screen width; a 1080 px screen gives 324 x 324.
                try {
                    Hashtable hints = new Hashtable();
                    hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
                    hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
                    hints.put(EncodeHintType.MARGIN, 1);
                    bitmap = new BarcodeEncoder().encodeBitmap(content, BarcodeFormat.QR_CODE,
                            (int) (DeviceUtils.getScreenWidth() * 0.3), (int) (DeviceUtils.getScreenWidth() * 0.3), hints);
                } catch (WriterException e) {
                    e.printStackTrace();
                }

                // A null bitmap means encoding threw, and a toast is shown in place of the image.
                if (bitmap != null) cover.setImageBitmap(bitmap);
                else com.zenvolio.app.util.common.BaseUtils.showToast(activity, "二维码生成失败");
            }
        } else if (id == R.id.tv_chechin) {
            if (point != null) {
                // A point already checked opens sharing; the host activity must be a
                // TripRoadDetailActivity for the cast.
                if (point.getChecked() == 1) {
                    ((TripRoadDetailActivity) activity).shareWithImage(point);
                } else {
                    // The flag comes from the last updateDistance pass; with ordering on, a point
                    // with an unchecked earlier check-in point gets a blocking dialog and no
                    // popup.
                    if (point.isPrevHasNotChecked() && getIsOrder() == 1) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle("提示")
                                .setMessage("前面有未签到的点,请按顺序签到")
                                .setPositiveButton("确定", null);
                        builder.setCancelable(false);
                        builder.setIcon(com.zenvolio.app.R.drawable.ic_launcher);
                        builder.create().show();
                        return;
                    }
                    showCheckInPopWindow(point);
                }
            }

        }
    }

    /**
     * Only fixes with error code 0 are used; each one updates currentLatLng and recomputes every
     * point's distance and ordering flag.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                currentLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                updateDistance();
            }
        }
    }

    /**
     * Any earlier client is destroyed first. The new client asks for high-accuracy, repeating
     * fixes every 3000 ms, GPS first with Wi-Fi scanning, and no address lookup.
     */
    private void initLocation() {
        if (locationClient != null)
            locationClient.onDestroy();
        locationClient = new AMapLocationClient(getContext());
        locationClient.setLocationListener(this);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setInterval(3000);//3秒
        option.setNeedAddress(false);
        option.setWifiScan(true);
        option.setGpsFirst(true);
        option.setOnceLocation(false);
        locationClient.setLocationOption(option);
        locationClient.startLocation();
    }

    /**
     * Converts a point's stored coordinates from GPS to the map SDK's system. The converter is set
     * to GPS once and reused; each call sets the new coordinate on it before convert.
     */
    private LatLng convertFromGps(LatLng latLng) {
        if (converter == null) {
            converter = new CoordinateConverter(activity);
            converter.from(CoordinateConverter.CoordType.GPS);
        }
        converter = converter.coord(latLng);
        return converter.convert();
    }

    /**
     * Recomputes each point's distance from the current fix and, for check-in points, the ordering
     * flag. Check-in points are chained in list order through prevCheckInPoint. When isOrder is 1, a
     * point is blocked once any earlier check-in point is still unchecked. Example: A checked, B
     * unchecked, C unchecked and D unchecked give A false, B false, C true and D true. When
     * isOrder is not 1, every check-in point is set to false.
     */
    private void updateDistance() {
        // With no fix or no rows the method returns without notifying the adapter.
        if (currentLatLng != null) {
            if (adapter.getEntities() != null && adapter.getEntities().size() > 0) {
                for (int i = 0; i < adapter.getEntities().size(); i++) {
                    TrackPoint trackPoint = adapter.getEntities().get(i);
                    // The track point's lat/lng goes through convertFromGps before the distance is
                    // measured; currentLatLng is used as received.
                    trackPoint.setDistance(AMapUtils.calculateLineDistance(currentLatLng, convertFromGps(new LatLng(trackPoint.getLat(), trackPoint.getLng()))));
                    // Only check-in elements take part in the ordering chain. Other element types
                    // get a distance but neither read nor move prevCheckInPoint.
                    if (trackPoint.getType() == TripRoadMapFragment.ELEMENT_TYPE_CHECKIN.intValue()) {
                        if (null == prevCheckInPoint|| getIsOrder()!=1){
                            trackPoint.setPrevHasNotChecked(false);
                        }else if (prevCheckInPoint.isPrevHasNotChecked()) {
                            trackPoint.setPrevHasNotChecked(true);
                        }else{
                            if (prevCheckInPoint.getChecked()>0){
                                trackPoint.setPrevHasNotChecked(false);
                            }else {
                                trackPoint.setPrevHasNotChecked(true);
                            }

                        }
                        // Only check-in points move the cursor, so the next check-in point
                        // compares against this one even if other elements lie between.
                        prevCheckInPoint = trackPoint;
                    }

                }
                // Reset so the next pass does not chain from the last point of this one.
                prevCheckInPoint = null;
                // Redraws rows so status text and button state follow the new distances and flags.
                adapter.notifyDataSetChanged();
            }
        }
    }


}
