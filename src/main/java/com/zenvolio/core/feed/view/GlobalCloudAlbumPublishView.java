/*
 * Inflates a panel with image, video and close buttons. It reports each press, and the panel's
 * showing and hiding, to one ItemClick listener. show and dismiss call that listener directly, so
 * it must be set through setOnItemClick before either runs or any button is pressed.
 */
package com.zenvolio.core.feed.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zenvolio.core.R;

/**
 * The panel that offers to upload photos or a video to a cloud album.
 */
public class GlobalCloudAlbumPublishView extends LinearLayout implements View.OnClickListener {

    public interface ItemClick {
        void onCloseClick();

        void onImageClick();

        void onVideoClick();

        void onDismiss();

        void onShow();
    }

    private ItemClick itemClick;

    public GlobalCloudAlbumPublishView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attached to this layout, so the buttons looked up next are its children.
        LayoutInflater.from(context).inflate(R.layout.view_cloud_album_publish, this, true);
        findViewById(R.id.cloud_album_image).setOnClickListener(this);
        findViewById(R.id.cloud_album_video).setOnClickListener(this);
        findViewById(R.id.cloud_album_close).setOnClickListener(this);
    }

    public void setOnItemClick(ItemClick itemClick) {
        this.itemClick = itemClick;
    }

    public boolean isShow() {
        return getVisibility() == VISIBLE;
    }

    public void show() {
        setVisibility(VISIBLE);
        itemClick.onShow();
    }

    public void dismiss() {
        setVisibility(GONE);
        itemClick.onDismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cloud_album_image) {
            itemClick.onImageClick();
        } else if (v.getId() == R.id.cloud_album_video) {
            itemClick.onVideoClick();
        } else {
            itemClick.onCloseClick();
        }
        // Every press hides the panel, so onDismiss always follows the press callback.
        dismiss();
    }
}
