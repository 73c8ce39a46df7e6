/*
 * Loads the picture URLs of the folder named by the "folderId" extra with one request made on
 * create. It appends them to pictures and shows them in a grid whose adapter reads that list
 * directly. Glide loads each cell's image from its URL.
 */
package com.zenvolio.app.module.live.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zenvolio.app.R;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.activity.AppBarActivity;
import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.livevideo.CoursewarePhotoAlbumResponse;
import com.zenvolio.core.network.restful.api.request.livevideo.CoursewarePhotoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of a courseware folder ("folderId").
 */
public class CoursewarePhotoAlbumActivity extends AppBarActivity {

    /**
     * Filled only by the response handler below; the grid adapter reads it directly, so every
     * change must be followed by notifyDataSetChanged.
     */
    private final List<String> pictures = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_courseware_photo_album);
        setAppBarTitle("课件");
        final GridView grid = (GridView) findViewById(R.id.pictures);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return pictures.size();
            }

            @Override
            public Object getItem(int position) {
                return pictures.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled view can be cast safely because this adapter only ever returns
                // ImageViews.
                ImageView image = convertView != null ? (ImageView) convertView : new ImageView(CoursewarePhotoAlbumActivity.this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Each cell fills its column's width and takes a fixed height from a dimension
                // resource. It is set on every bind, so new and recycled views look the same.
                image.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.courseware_picture_height)));
                // The URL serves as the image's content description.
                image.setContentDescription(pictures.get(position));
                // Glide is tied to this activity, and the placeholder colour shows until the image
                // arrives or if it fails.
                Glide.with(CoursewarePhotoAlbumActivity.this).load(pictures.get(position)).placeholder(R.color.default_img).into(image);
                return image;
            }
        });
        ApiParam param = new ApiParam();
        param.setUrl(Url.COURSEWARE_PICTURE_LIST);
        param.setResponseClazz(CoursewarePhotoAlbumResponse.class);
        // A missing extra sends folder id 0.
        param.putParam("folderId", getIntent().getLongExtra("folderId", 0));
        // The request also carries the id of the current user's role for bindIid.
        param.putParam("rid", BaseApplication.getCurrentUserRole(bindIid).getId());
        executeRequest(new ApiRequest<>(param, new MyResponseListener<CoursewarePhotoAlbumResponse>(this) {
            @Override
            public void onResponse(CoursewarePhotoAlbumResponse response) {
                super.onResponse(response);
                // A failed response or an empty body leaves the grid empty.
                if (response.isSuccess() && response.getT() != null) {
                    // URLs are appended rather than replacing the list; one request per screen
                    // means the list starts empty.
                    for (CoursewarePhotoItem item : response.getT().getContent())
                        pictures.add(item.getUrl());
                    ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
                }
            }
        }, new MyResponseErrorListener(this)), true);
    }
}
