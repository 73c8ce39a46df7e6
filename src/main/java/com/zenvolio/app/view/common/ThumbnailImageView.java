package com.zenvolio.app.view.common;

import android.content.Context;
import android.widget.ImageView;

/**
 * An image filling its frame, cropped at the sides: a banner's page.
 */
public class ThumbnailImageView extends ImageView {

    public ThumbnailImageView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }
}
