/*
 * Builds a shareable card for an event or game track, or for one check-in point, and turns it into
 * a bitmap. A factory fills the fields, and onCreateView picks the layout from whether a point was
 * given. initView binds the views and calls showView, which fills texts and images and encodes the
 * share link as a QR code. 800 ms later it captures the container's drawing cache as a bitmap.
 * showView must set shareUrl before createQRBitmap reads it.
 */
package com.zenvolio.app.module.ai.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zenvolio.app.R;
import com.zenvolio.app.config.Url;
import com.zenvolio.app.module.ai.bean.TrackPoint;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.fragment.SuperFragment;
import com.zenvolio.core.image.glide.transformation.CircleCropTransformation;
import com.zenvolio.core.image.glide.transformation.RoundedCornersTransformation;
import com.zenvolio.core.image.glide.transformation.TransformationUtils;
import com.zenvolio.core.util.BaseUtils;
import com.zenvolio.core.util.CommonDateUtils;
import com.zenvolio.core.util.DeviceUtils;
import com.zenvolio.core.view.CircleImageView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享轨迹Fragment
 */

public class TripShareBmFragment extends SuperFragment {

    private ImageView shareIv;
    private View container;
    /**
     * Encoded image bytes, decoded with BitmapFactory in showView; null when built through
     * getPointShareBmFragment, in which case the point's cover is loaded through Glide instead.
     */
    private byte[] bitmap;
    private String shareUrl;
    private TextView title;
    private TextView address;
    private TextView time;
    private TextView desc;
    private CircleImageView ivAvatar;
    private TextView userName;
    private ImageView scanImage;
    private String s_title;
    private String s_address;
    private String s_time;
    private String id;
    private RoundedCornersTransformation roundedCorners;
    /**
     * Non-null only for the check-in point variant; it selects the point layout and the check-in
     * texts in showView.
     */
    private TrackPoint point;
    /**
     * Selects the share link form: 3 builds an event URL and 10 a game URL, both ending in id; any
     * other value leaves shareUrl null.
     */
    private int type;

    /**
     * 分享图片
     * @param id 活动id或者游戏id
     * @param type 类型 3活动  10游戏
     */
    public static TripShareBmFragment getShareBmFragment(byte[] bm, String s_title,String s_address,String s_time,String id,int type) {
        TripShareBmFragment fragment = new TripShareBmFragment();
        fragment.bitmap = bm;
        fragment.s_title=s_title;
        fragment.s_address = s_address;
        fragment.s_time = s_time;
        fragment.id =id;
        fragment.type=type;
        return fragment;
    }

    /**
     * 分享签到点图片
     */
    public static TripShareBmFragment getPointShareBmFragment(TrackPoint point, String s_title,String id,int type) {
        // bitmap stays null here, so showView falls back to loading point.getCover() into shareIv.
        TripShareBmFragment fragment = new TripShareBmFragment();
        fragment.point=point;
        fragment.s_title=s_title;
        fragment.id =id;
        fragment.type=type;
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The two layouts must both contain every view id that initView looks up, since initView
        // binds the same set for either variant.
        if (point == null) {
            rootView = layoutInflater.inflate(R.layout.fragment_trip_share, container, false);
        } else {
            rootView = layoutInflater.inflate(R.layout.fragment_trip_point_share, container, false);
        }
        initView();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initView() {
        // Rounds only the top corners, by 27dp, and is applied to the cover image loaded for a
        // point.
        roundedCorners = new RoundedCornersTransformation(
                Glide.get(activity).getBitmapPool(),
                DeviceUtils.dip2px(27),
                TransformationUtils.CornerType.TOP);
        userName = (TextView) rootView.findViewById(R.id.userName);
        scanImage = (ImageView) rootView.findViewById(R.id.scan_image);
        shareIv = (ImageView) rootView.findViewById(R.id.shareIv);
        ivAvatar = (CircleImageView) rootView.findViewById(R.id.ivAvatar);
        container = rootView.findViewById(R.id.container);
        desc = (TextView) rootView.findViewById(R.id.desc);
        title = (TextView) rootView.findViewById(R.id.title);
        address = (TextView) rootView.findViewById(R.id.address);
        time = (TextView) rootView.findViewById(R.id.time);
        showView();
        // Runs the capture 800 ms later on the main thread, after onCreateView has returned and
        // the container has been laid out and drawn, so the cache is not taken from an unmeasured
        // view.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                createShareBitmap();
            }
        }, 800);
    }

    private void showView() {
        // The bound interest id and the event or game id both go into the path; for example type
        // 10 gives COMMON_HEAD_URL_H5 + "/app/game/" + bindId + "/detail/" + id.
        if (type==3) {
            shareUrl = Url.H5_SHARE_EVENT_LIST + activity.getBindIid() + "/detail/" + id;
        } else if (type==10) {
            shareUrl = Url.COMMON_HEAD_URL_H5+"/app/game/" + activity.getBindIid() + "/detail/" + id;

        }
        String nickname = BaseApplication.getCurrentUserRole(activity.getBindIid()).getNickname();
        String imgPath = BaseApplication.getCurrentUserRole(activity.getBindIid()).getImgPath();
        title.setText(s_title);
        if (point != null) {
            String s_desc = "签到点";
            // The default label survives only when ext is empty or fails to parse; a valid JSON
            // without "desc" yields an empty string from optString.
            if (!TextUtils.isEmpty(point.getExt())) {
                try {
                    JSONObject extJson = new JSONObject(point.getExt());
                    s_desc = extJson.optString("desc");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            address.setText("签到位置: " + s_desc);
            time.setText("签到时间: " + CommonDateUtils.MD_2_HM_FORMAT.format(point.getUpdateTime()));
            userName.setText(nickname);
            if (TextUtils.isEmpty(point.getDesc())) {
                // Distance is divided by 1000.0 before formatting, so 2500 becomes 2.5 and is
                // shown with the "km" suffix; a non-empty point description replaces this text.
                String disStr = BaseUtils.getNewDouble(point.getDistance() / 1000.0);
                desc.setText(disStr + "km 打卡点");
            } else {
                desc.setText(point.getDesc());
            }
        } else {
            address.setText(s_address);
            time.setText(s_time);
            userName.setText(nickname);
            desc.setText("快来" + getString(R.string.app_name) + ",跟我一起分享打卡趣事吧");
        }

        if (bitmap != null) {
            Bitmap bitmapNew = BitmapFactory.decodeByteArray(bitmap, 0, bitmap.length);
            shareIv.setImageBitmap(bitmapNew);
        } else {
            // Reached only when no image bytes were supplied, which is the point variant.
            Glide.with(getContext())
                    .load(point.getCover())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.placeholder_picture_medium)
                    .centerCrop()
                    .bitmapTransform(roundedCorners)
                    .into(shareIv);
        }

        Glide.with(getContext()).load(com.zenvolio.app.util.common.BaseUtils.transformImageUrl(imgPath, 44, 44))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.placeholder_me_avatar)
                .centerCrop()
                .bitmapTransform(new CircleCropTransformation(activity))
                .into(ivAvatar);

        // Must follow the type branch at the top of showView, because createQRBitmap encodes
        // shareUrl rather than its two arguments.
        createQRBitmap(BaseApplication.getCurrentUserRole(activity.getBindIid()).getId(), activity.getBindIid());
    }

    public Bitmap createShareBitmap() {
        //先将分享图片设为可见，保证截图中包含它
        shareIv.setVisibility(View.VISIBLE);
        //启用DrawingCache并创建位图
        container.setDrawingCacheEnabled(true);
        Bitmap cache = container.getDrawingCache();
        // The cache is copied before the cache is disabled, because disabling it releases the
        // cache bitmap that the copy is made from.
        Bitmap bitmap = cache == null ? null : Bitmap.createBitmap(cache);
        //禁用DrawingCache
        container.setDrawingCacheEnabled(false);
        // On a null capture the user gets a toast and null is returned to the caller.
        if (null == bitmap) {
            Toast.makeText(activity.getApplicationContext(), "获取失败", Toast.LENGTH_SHORT).show();
        }
        return bitmap;
    }

    public void createQRBitmap(long roleid, long interestId) {
        String content = shareUrl;
        // 生成二维码
        Bitmap bitmap = null;
        try {

            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
            //容错率，纠错等级L
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.MARGIN, 1);
            BarcodeEncoder encoder = new BarcodeEncoder();
            // The code is square at 30% of screen width, e.g. 324 px on a 1080 px wide screen.
            bitmap=encoder.encodeBitmap(content,BarcodeFormat.QR_CODE, (int) (DeviceUtils.getScreenWidth() * 0.3),(int) (DeviceUtils.getScreenWidth() * 0.3),hints);

        } catch (WriterException e) {
            e.printStackTrace();
        }
        // A WriterException leaves bitmap null, which ends here in a toast and an empty scan
        // image.
        if (bitmap != null) {
            scanImage.setImageBitmap(bitmap);
        } else {
            com.zenvolio.app.util.common.BaseUtils.showToast(activity, "二维码生成失败");
        }

    }
}
