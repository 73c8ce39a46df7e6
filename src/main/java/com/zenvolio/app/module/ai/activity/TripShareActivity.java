/*
 * Shows a share preview of a trip and lets the user either save it or send it through
 * WeixinShareUtils. onCreate reads every input from the launching intent's extras. initView then
 * wires the three action buttons, and showTab adds one TripShareBmFragment chosen by shareType.
 * Each action asks that fragment for a rendered bitmap through createShareBitmap, so the fragment
 * must be in place before any click is handled. Saving writes a timestamped JPEG and then notifies
 * a scan of the new file.
 */
package com.zenvolio.app.module.ai.activity;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.zenvolio.app.R;
import com.zenvolio.app.module.ai.bean.TrackPoint;
import com.zenvolio.app.module.ai.fragment.TripShareBmFragment;
import com.zenvolio.core.activity.AppBarActivity;
import com.zenvolio.core.config.FileSaveDir;
import com.zenvolio.core.openapi.wechat.WeixinShareUtils;
import com.zenvolio.core.util.BaseUtils;
import com.zenvolio.core.util.ImageBmUtils;

import java.text.SimpleDateFormat;

public class TripShareActivity extends AppBarActivity implements WeixinShareUtils.Callback {

    /**
     * Image bytes passed in by the caller; showTab only passes them on when shareType is 1.
     */
    private byte[] bitmap;
    private String s_title;
    private String s_address;
    private String s_time;
    private TripShareBmFragment selectFragment;
    private TrackPoint point;
    private String id;
    private int type;
    /**
     * Selects how the preview is built: 1 builds it from the passed image bytes, 2 from the
     * serialized TrackPoint, and any other value adds no fragment.
     */
    private int shareType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_sharebm);
        // The launching intent must carry extras, because the bundle is dereferenced at once for
        // every field below.
        Bundle extras = getIntent().getExtras();
        point = (TrackPoint) extras.getSerializable("point");
        bitmap = extras.getByteArray("bitmap");
        s_title = extras.getString("title");
        s_address = extras.getString("address");
        s_time = extras.getString("time");
        id=extras.getString("id");
        type=extras.getInt("type");
        shareType=extras.getInt("shareType");
        initView();
    }

    private void initView() {
        setAppBarTitle("分享");
        findViewById(R.id.saveLocalTv).setOnClickListener(this);
        findViewById(R.id.wxCircleTv).setOnClickListener(this);
        findViewById(R.id.wxFriendTv).setOnClickListener(this);
        showTab();

    }

    private void showTab() {

        if (shareType==1){
            TripShareBmFragment fragment = TripShareBmFragment.getShareBmFragment(bitmap, s_title, s_address, s_time, id, type);
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, fragment).commit();
            // Kept so that onClick can ask the shown preview for its bitmap.
            selectFragment = fragment;
        }else if (shareType==2){
            TripShareBmFragment fragment = TripShareBmFragment.getPointShareBmFragment(point, s_title, id, type);
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, fragment).commit();
            selectFragment = fragment;
        }
    }

    @Override
    public void onClick(View v) {

       if (v.getId() == R.id.saveLocalTv) {
            Bitmap b = selectFragment.createShareBitmap();
            if (b != null)
                saveShareImage(b);
        } else if (v.getId() == R.id.wxFriendTv) {
            Bitmap b = selectFragment.createShareBitmap();
            if (b != null) {
                // The shared WeixinShareUtils instance has its callback pointed at this activity
                // before each share.
                WeixinShareUtils.getInstance().setCallback(this);
                Matrix matrix = new Matrix();
                // The thumbnail is 40% of the full image on each side, so a 1000x2000 bitmap gives
                // a 400x800 thumbnail; shareImage receives both the thumbnail and the full image.
                matrix.setScale(0.4f, 0.4f);
                Bitmap thumbBmp = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, false);

                // The last argument is 0 for this friend button and 1 for the circle button below,
                // which is the only difference between the two branches.
                WeixinShareUtils.getInstance().shareImage(thumbBmp, b, 0);
            }
        } else if (v.getId() == R.id.wxCircleTv) {
            Bitmap b = selectFragment.createShareBitmap();
            if (b != null) {
                WeixinShareUtils.getInstance().setCallback(this);

                Matrix matrix = new Matrix();
                matrix.setScale(0.4f, 0.4f);
                Bitmap thumbBmp = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, false);

                WeixinShareUtils.getInstance().shareImage(thumbBmp, b, 1);
            }
        } else {
            // Any other view id is left to AppBarActivity.
            super.onClick(v);
        }
    }
    private void saveShareImage(Bitmap b) {
        if (null != b) {
            String path = FileSaveDir.SAVE_IMAGE;
            // The full date and time, zero-padded, so 5 March 2025 at 09:07:03 gives
            // "20250305-090703.jpg".
            SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd-HHmmss");
            String picName = sf.format(System.currentTimeMillis()) + ".jpg";
            // A null return from saveBitmap is treated as a failed save.
            String s = ImageBmUtils.saveBitmap(path, picName, b);
            if (s != null) {
                // Success is reported only after a scan is notified for the path made of the
                // directory string joined directly to the file name.
                BaseUtils.notifyScanFile(this, path + picName);
                Toast.makeText(this, "图片已保存到" + path, Toast.LENGTH_LONG).show();
            } else
                Toast.makeText(this, "保存图片失败", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "图片正在加载中，保存图片失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onFailure() {

    }
}
